/*
 * Plain data holder for a response with a dialog state, a confirm status, an intent name and a
 * list of slots, where each slot is a flat SlotsBean of string fields. Nothing is computed or
 * checked: setters store what they are given and getters return the same references, so a list
 * passed to setSlots and changed later is seen through getSlots.
 */
package com.alnevex.bleaudio.mainview.entity;

import java.util.List;

public class NavAddressRessponse {

    private String dialogState;
    private String confirmStatus;
    private String intentName;
    /**
     * Stays null until setSlots is called, so callers that loop over it must check for null as
     * well as for an empty list.
     */
    private List<SlotsBean> slots;

    public String getDialogState() {
        return dialogState;
    }

    public void setDialogState(String dialogState) {
        this.dialogState = dialogState;
    }

    public String getConfirmStatus() {
        return confirmStatus;
    }

    public void setConfirmStatus(String confirmStatus) {
        this.confirmStatus = confirmStatus;
    }

    public String getIntentName() {
        return intentName;
    }

    public void setIntentName(String intentName) {
        this.intentName = intentName;
    }

    public List<SlotsBean> getSlots() {
        return slots;
    }

    public void setSlots(List<SlotsBean> slots) {
        this.slots = slots;
    }

    /**
     * A static nested class, so slots can be created without an outer response instance; all nine
     * fields are strings and start as null.
     */
    public static class SlotsBean {

        private String to_loc_norm;
        /**
         * Separate from the outer confirmStatus: each slot keeps its own value, and nothing here
         * ties the two together.
         */
        private String confirmStatus;
        private String key;
        /**
         * The four route_ fields are typed as strings, so whatever they hold is compared as text,
         * not read as booleans.
         */
        private String route_nohighway;
        private String route_savemoney;
        private String to_loc;
        private String route_highway;
        private String value;
        private String route_nojam;

        public String getTo_loc_norm() {
            return to_loc_norm;
        }

        public void setTo_loc_norm(String to_loc_norm) {
            this.to_loc_norm = to_loc_norm;
        }

        public String getConfirmStatus() {
            return confirmStatus;
        }

        public void setConfirmStatus(String confirmStatus) {
            this.confirmStatus = confirmStatus;
        }

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getRoute_nohighway() {
            return route_nohighway;
        }

        public void setRoute_nohighway(String route_nohighway) {
            this.route_nohighway = route_nohighway;
        }

        public String getRoute_savemoney() {
            return route_savemoney;
        }

        public void setRoute_savemoney(String route_savemoney) {
            this.route_savemoney = route_savemoney;
        }

        public String getTo_loc() {
            return to_loc;
        }

        public void setTo_loc(String to_loc) {
            this.to_loc = to_loc;
        }

        public String getRoute_highway() {
            return route_highway;
        }

        public void setRoute_highway(String route_highway) {
            this.route_highway = route_highway;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public String getRoute_nojam() {
            return route_nojam;
        }

        public void setRoute_nojam(String route_nojam) {
            this.route_nojam = route_nojam;
        }
    }
}
