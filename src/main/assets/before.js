// Run once in each report/form script scope before the report's own scripts (IFBaseContentUI,
// source name "prepare"). The scope already holds javaContext, jsContext and javaLoader; this file
// adds the browser-like globals those scripts use.
var console = {
    log: function () {
        var parts = [];
        for (var i = 0; i < arguments.length; i++) {
            parts.push(String(arguments[i]));
        }
        Packages.com.fr.android.stable.IFLogger.info(parts.join(" "));
    }
};
console.info = console.log;
console.warn = console.log;
console.error = function () {
    var parts = [];
    for (var i = 0; i < arguments.length; i++) {
        parts.push(String(arguments[i]));
    }
    Packages.com.fr.android.stable.IFLogger.error(parts.join(" "));
};

var __timerScope = this;

function setTimeout(fn, delay) {
    return Packages.com.fr.android.script.IFJSTimer.setTimeout(fn, __timerScope, delay || 0);
}

function setInterval(fn, delay) {
    return Packages.com.fr.android.script.IFJSTimer.setInterval(fn, __timerScope, delay || 0);
}

function clearTimeout(id) {
    Packages.com.fr.android.script.IFJSTimer.clear(id);
}

var clearInterval = clearTimeout;

function alert(message) {
    Packages.com.fr.android.message.IFUIMessager.info(javaContext, String(message));
}

var FR = {
    Msg: {
        toast: function (message) {
            Packages.com.fr.android.message.IFUIMessager.toast(javaContext, String(message), 2000);
        },
        alert: function (title, message) {
            Packages.com.fr.android.message.IFUIMessager.info(javaContext, String(message === undefined ? title : message));
        }
    },
    isEmpty: function (value) {
        return value === null || value === undefined || String(value).length === 0;
    }
};
