/*
 * Holds the navigation bar's right and left button lists; each button carries an icon name, a
 * label, a target url, a prompt and optional share content. No setters exist, so fields keep null
 * unless filled from JSON.
 */
package com.quarotro.oa.beans;

import java.util.List;

/**
 * 页面导航栏按钮 (the JSON of pushViewController: {"right":[...],"left":[...]}).
 */
public class NewNavigationInfoBean {

    /**
     * Either list may be null when the JSON omits that side.
     */
    private List<ButtonBean> right;
    private List<ButtonBean> left;

    public List<ButtonBean> getRight() {
        return right;
    }

    public List<ButtonBean> getLeft() {
        return left;
    }

    /**
     * One bar button; any of its fields may be absent and then stays null.
     */
    public static class ButtonBean {
        private String imageName;
        private String buttonName;
        private String url;
        private String prompt;
        /**
         * Share content, present only for buttons that share.
         */
        private InfoBean info;

        public String getImageName() {
            return imageName;
        }

        public String getButtonName() {
            return buttonName;
        }

        public String getUrl() {
            return url;
        }

        public String getPrompt() {
            return prompt;
        }

        public InfoBean getInfo() {
            return info;
        }

        /**
         * 分享内容
         */
        public static class InfoBean {
            private String content;
            private String title;
            private String imageUrl;
            private String shareUrl;

            public String getContent() {
                return content;
            }

            public String getTitle() {
                return title;
            }

            public String getImageUrl() {
                return imageUrl;
            }

            public String getShareUrl() {
                return shareUrl;
            }
        }
    }
}
