/*
 * Read-only mirror of a navigation reply, with one nested class per JSON level and only getters.
 * Any level absent from the data stays null, so callers walk down through dm, widget or command,
 * and param with null checks.
 */
package com.alnevex.bleaudio.mainview.entity;

import java.util.List;

/**
 * 对话导航结果（dm.output）：dm.widget 为搜索结果列表，dm.command.param 为所选地点坐标，nlu 为识别结果
 */
public class DuiVoiceNavRs {

    private DmBean dm;
    private NluBean nlu;

    public DmBean getDm() {
        return dm;
    }

    public NluBean getNlu() {
        return nlu;
    }

    public static class DmBean {

        /**
         * ParseUtils.getTask maps an intentName starting with sys. under task 导航 to the follow-up
         * case 5.
         */
        private String intentName;
        private WidgetBean widget;
        private CommandBean command;

        public String getIntentName() {
            return intentName;
        }

        public WidgetBean getWidget() {
            return widget;
        }

        public CommandBean getCommand() {
            return command;
        }

        public static class WidgetBean {

            private int count;
            private int currentPage;
            private int totalPages;
            private String dataSource;
            /**
             * One entry per search result, each carrying a title, a subTitle and its coordinates
             * in parameters.
             */
            private List<ContentBean> content;

            public int getCount() {
                return count;
            }

            public int getCurrentPage() {
                return currentPage;
            }

            public int getTotalPages() {
                return totalPages;
            }

            public String getDataSource() {
                return dataSource;
            }

            public List<ContentBean> getContent() {
                return content;
            }

            public static class ContentBean {

                private String title;
                private String subTitle;
                private ParametersBean parameters;

                public String getTitle() {
                    return title;
                }

                public String getSubTitle() {
                    return subTitle;
                }

                public ParametersBean getParameters() {
                    return parameters;
                }

                public static class ParametersBean {

                    /**
                     * Coordinates are strings, so callers must parse them before use. The keys
                     * here are latitude and longitude, unlike lat and lng in command.param.
                     */
                    private String latitude;
                    private String longitude;

                    public String getLatitude() {
                        return latitude;
                    }

                    public String getLongitude() {
                        return longitude;
                    }
                }
            }
        }

        public static class CommandBean {

            /**
             * Present for the place the dialog settled on; its param uses the short keys lat and
             * lng.
             */
            private ParamBean param;

            public ParamBean getParam() {
                return param;
            }

            public static class ParamBean {

                private String lat;
                private String lng;

                public String getLat() {
                    return lat;
                }

                public String getLng() {
                    return lng;
                }
            }
        }
    }

    public static class NluBean {

        /**
         * input holds the recognised text as a string, and each slot under semantics.request
         * exposes only a value.
         */
        private String input;
        private SemanticsBean semantics;

        public String getInput() {
            return input;
        }

        public SemanticsBean getSemantics() {
            return semantics;
        }

        public static class SemanticsBean {

            private RequestBean request;

            public RequestBean getRequest() {
                return request;
            }

            public static class RequestBean {

                /**
                 * Slot values come back in list order, and a list absent from the data stays null
                 * rather than empty.
                 */
                private List<SlotsBean> slots;

                public List<SlotsBean> getSlots() {
                    return slots;
                }

                public static class SlotsBean {

                    private String value;

                    public String getValue() {
                        return value;
                    }
                }
            }
        }
    }
}
