// Page side of the JsBridge, injected by BridgeWebView when a page finishes loading.
// A page uses it once it exists:
//   function withBridge(fn) {
//       if (window.WebViewJavascriptBridge) { fn(WebViewJavascriptBridge); }
//       else { document.addEventListener('WebViewJavascriptBridgeReady', function () { fn(WebViewJavascriptBridge); }); }
//   }
//   withBridge(function (bridge) {
//       bridge.callHandler('APPAlert', 'text', function (answer) { ... });   // page -> native
//       bridge.registerHandler('pushMsg', function (data, answer) { answer('ok'); });  // native -> page
//   });
// Data travels as strings; an object passed as data or answer is sent as its JSON text.
(function () {
    if (window.WebViewJavascriptBridge) {
        return;
    }
    var nativeBridge = window.WebViewJavascriptBridgeNative;
    var messageHandlers = {};
    var waitingMessages = {};
    var responseCallbacks = {};
    var uniqueId = 1;

    function toText(value) {
        if (value === undefined || value === null) {
            return '';
        }
        return typeof value === 'string' ? value : JSON.stringify(value);
    }

    function callHandler(handlerName, data, responseCallback) {
        if (typeof data === 'function') {
            responseCallback = data;
            data = null;
        }
        var callbackId = '';
        if (typeof responseCallback === 'function') {
            callbackId = 'cb_' + (uniqueId++) + '_' + new Date().getTime();
            responseCallbacks[callbackId] = responseCallback;
        }
        nativeBridge.send(handlerName, toText(data), callbackId);
    }

    function dispatch(message) {
        var handler = messageHandlers[message.handlerName];
        if (!handler) {
            // Kept until the page registers the handler.
            (waitingMessages[message.handlerName] = waitingMessages[message.handlerName] || []).push(message);
            return;
        }
        var answer = function (responseData) {
            if (message.callbackId) {
                nativeBridge.response(message.callbackId, toText(responseData));
            }
        };
        try {
            handler(message.data, answer);
        } catch (e) {
            console.error('WebViewJavascriptBridge handler ' + message.handlerName + ': ' + e);
        }
    }

    function registerHandler(handlerName, handler) {
        messageHandlers[handlerName] = handler;
        var waiting = waitingMessages[handlerName];
        if (waiting) {
            delete waitingMessages[handlerName];
            for (var i = 0; i < waiting.length; i++) {
                dispatch(waiting[i]);
            }
        }
    }

    function _handleMessageFromNative(message) {
        if (typeof message === 'string') {
            message = JSON.parse(message);
        }
        if (message.responseId) {
            var callback = responseCallbacks[message.responseId];
            if (callback) {
                delete responseCallbacks[message.responseId];
                callback(message.responseData);
            }
            return;
        }
        dispatch(message);
    }

    window.WebViewJavascriptBridge = {
        callHandler: callHandler,
        registerHandler: registerHandler,
        _handleMessageFromNative: _handleMessageFromNative
    };

    var readyEvent = document.createEvent('Events');
    readyEvent.initEvent('WebViewJavascriptBridgeReady', false, false);
    readyEvent.bridge = window.WebViewJavascriptBridge;
    document.dispatchEvent(readyEvent);
})();
