/*
 * Groups a user's cards into two lists, course cards and VIP cards. Course cards carry nested
 * display data: tip text with styling, an optional pop-up with buttons, hint colours and an
 * upgrade link. Every type here only holds data, and no method computes anything. Many
 * CourseCardBean fields are public and also have getter and setter pairs, so they can be read or
 * written either way with the same effect.
 */
package com.nordeza.gkwrong.pojo;

import java.util.List;

public  class CardManagerBean {


    /**
     * Either list may be null, because no default list is created.
     */
    private List<CourseCardBean> courseCard;
    private List<VipCardBean> vipCard;

    public List<CourseCardBean> getCourseCard() {
        return courseCard;
    }

    public void setCourseCard(List<CourseCardBean> courseCard) {
        this.courseCard = courseCard;
    }

    public List<VipCardBean> getVipCard() {
        return vipCard;
    }

    public void setVipCard(List<VipCardBean> vipCard) {
        this.vipCard = vipCard;
    }

    /**
     * A VIP card entry with amount, manual and number, all held as Strings.
     */
    public static class VipCardBean {

        /**
         * Kept as text, so any arithmetic needs parsing first.
         */
        private String amount;
        private String manual;
        private String number;
        public String getManual() {
            return manual;
        }

        public void setManual(String manual) {
            this.manual = manual;
        }

        public String getNumber() {
            return number;
        }

        public void setNumber(String number) {
            this.number = number;
        }

        public String getAmount() {
            return amount;
        }

        public void setAmount(String amount) {
            this.amount = amount;
        }
    }

    public static class CourseCardBean {

        private String id;
        private String name;
        private String title_pic;
        private String type;
        /**
         * Public as well as exposed through accessors, so direct writes skip the setter and the
         * result is the same.
         */
        public String expiration_time;
        public String cardId;
        /**
         * The boolean getter is isExpired() and the setter is setExpired(). Both read and write
         * this same field.
         */
        public boolean isExpired;
        public boolean isGiveaway;
        public TextTip textTip;

        public UpgradeUrl getUpgradeUrl() {
            return upgradeUrl;
        }

        public void setUpgradeUrl(UpgradeUrl upgradeUrl) {
            this.upgradeUrl = upgradeUrl;
        }

        /**
         * Declared after its accessors, which Java allows. Null until set.
         */
        public UpgradeUrl upgradeUrl;

        public String getTitle_pic() {
            return title_pic;
        }

        public void setTitle_pic(String title_pic) {
            this.title_pic = title_pic;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getExpiration_time() {
            return expiration_time;
        }

        public void setExpiration_time(String expiration_time) {
            this.expiration_time = expiration_time;
        }

        public String getCardId() {
            return cardId;
        }

        public void setCardId(String cardId) {
            this.cardId = cardId;
        }

        public boolean isExpired() {
            return isExpired;
        }

        public void setExpired(boolean expired) {
            isExpired = expired;
        }

        public boolean isGiveaway() {
            return isGiveaway;
        }

        public void setGiveaway(boolean giveaway) {
            isGiveaway = giveaway;
        }

        public TextTip getTextTip() {
            return textTip;
        }

        public void setTextTip(TextTip textTip) {
            this.textTip = textTip;
        }

        public TextHint getTextHint() {
            return textHint;
        }

        public void setTextHint(TextHint textHint) {
            this.textHint = textHint;
        }

        public TextHint textHint;

        /**
         * Three colour and text strings with no accessors. They are read and written directly.
         */
        public static class TextHint {
            /**
             * 背景颜色
             */
            public String background;
            /**
             * 字体颜色
             */
            public String color;
            /**
             * 字体内容
             */
            public String value;

        }

        /**
         * Button label and link for an upgrade. Both are null until set.
         */
        public static class UpgradeUrl {

            public String buttonTxt;
            public String linkUrl;

        }

        /**
         * Tip text plus styling strings. The popUpTip field is optional and stays null unless set.
         */
        public static class TextTip {

            public String primaryText;
            public String text;
            public String url;
            public String action;
            public String fontColor;
            public String fontWeight;
            public String backgroundColor;
            public PopUpTip popUpTip;

            /**
             * Pop-up content: title, content, description and a list of buttons that may be null.
             */
            public static class PopUpTip {

                public String title;
                public String content;
                public String desc;
                public List<Buttons> buttons;

                /**
                 * Static nested, so it holds no reference to the PopUpTip that lists it. Its own
                 * popUpTip field lets a button point at another pop-up, and nothing limits how
                 * deep such chains go.
                 */
                public static class Buttons {

                    public String text;
                    public String url;
                    public String backgroundColor;
                    public String primaryText;

                    public String getBackgroundColor() {
                        return backgroundColor;
                    }

                    public void setBackgroundColor(String backgroundColor) {
                        this.backgroundColor = backgroundColor;
                    }

                    public String getPrimaryText() {
                        return primaryText;
                    }

                    public void setPrimaryText(String primaryText) {
                        this.primaryText = primaryText;
                    }

                    /**
                     * Returns this button's own popUpTip field, not the pop-up whose list contains
                     * the button.
                     */
                    public PopUpTip getPopUpTip() {
                        return popUpTip;
                    }

                    public void setPopUpTip(PopUpTip popUpTip) {
                        this.popUpTip = popUpTip;
                    }

                    public PopUpTip popUpTip;

                    public String getAction() {
                        return action;
                    }

                    public void setAction(String action) {
                        this.action = action;
                    }

                    public String getText() {
                        return text;
                    }

                    public void setText(String text) {
                        this.text = text;
                    }

                    public String getUrl() {
                        return url;
                    }

                    public void setUrl(String url) {
                        this.url = url;
                    }

                    public String getFontColor() {
                        return fontColor;
                    }

                    public void setFontColor(String fontColor) {
                        this.fontColor = fontColor;
                    }

                    public String getFontWeight() {
                        return fontWeight;
                    }

                    public void setFontWeight(String fontWeight) {
                        this.fontWeight = fontWeight;
                    }

                    /**
                     * These three fields are declared after their accessors but are still instance
                     * fields of Buttons. They are separate from the same-named fields in TextTip.
                     */
                    public String fontColor;
                    public String fontWeight;
                    public String action;

                }
            }
        }
    }


}
