/*
 * The outer class only groups SessionStatus, which Gson fills from Success, Message and Logged.
 * Only the success flag has a getter.
 */
package kDev.Zagron.Model.Data;

import com.google.gson.annotations.SerializedName;

public class SessionResponse {
    /**
     * Static, so it can be created without an enclosing SessionResponse. message and logged can be
     * set but never read here.
     */
    public static class SessionStatus {
        @SerializedName("Success")
        private boolean success;
        @SerializedName("Message")
        private String message;
        @SerializedName("Logged")
        private boolean logged;

        public boolean isSuccess() {
            return success;
        }

        public void setSuccess(boolean success) {
            this.success = success;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public void setLogged(boolean logged) {
            this.logged = logged;
        }
    }
}
