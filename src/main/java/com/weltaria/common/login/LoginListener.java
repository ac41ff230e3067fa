package com.weltaria.common.login;

/**
 * Told when a login starts, with the channel and parameters it runs on.
 */
public interface LoginListener {

    void onLoginStart(LoginInfo info);

    /** What the login Activity is started with. */
    class LoginInfo {
        /**
         * Both fields are set once in the constructor and are only read afterwards.
         */
        private String channel;
        private String params;

        public LoginInfo(String channel, String params) {
            this.channel = channel;
            this.params = params;
        }

        public String getChannel() {
            return channel;
        }

        public String getParams() {
            return params;
        }
    }
}
