/*
 * Read-only model that mirrors the quit command with one class per JSON level. A level absent from
 * the data leaves its getter returning null, so callers check each step down to param.quit.
 */
package com.alnevex.bleaudio.mainview.entity;

/**
 * 退出导航指令：{"dm":{"command":{"api":"navi","param":{"quit":"true"}}}}
 */
public class DuiMapNavQuitRs {

    private DmBean dm;

    public DmBean getDm() {
        return dm;
    }

    public static class DmBean {

        private CommandBean command;

        public CommandBean getCommand() {
            return command;
        }

        public static class CommandBean {

            private String api;
            private ParamBean param;

            public String getApi() {
                return api;
            }

            public ParamBean getParam() {
                return param;
            }

            public static class ParamBean {

                /**
                 * Held as a string, so it is compared as text rather than as a boolean.
                 */
                private String quit;

                public String getQuit() {
                    return quit;
                }
            }
        }
    }
}
