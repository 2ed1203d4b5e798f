package kDev.Zagron.Model.address;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Delivery types mapper, holds data coming from server as json
 * <p>
 */

public class PlanResponse {
    /**
     * Gson fills this from the Message key. It stays null when the key is missing.
     */
    @SerializedName("Message" )
    @Expose
    private PlanTypes message;

    /**
     * Returns delivery plan plan types object.
     *
     * @return Holding plan types.
     */
    public PlanTypes getMessage() {
        return message;
    }

    /**
     * Holder single plan object, coming from server as json
     */
    public class PlanTypes {

        /**
         * Each plan type is read from its own key and is null when the server omits it, so check
         * each getter before use.
         */
        @SerializedName("type_1")
        @Expose
        private Plan1 type1Plan;
        @SerializedName("type_2")
        @Expose
        private Plan2 type2Plan;
        @SerializedName("type_3")
        @Expose
        private Plan3 type3Plan;

        /**
         * Returns {@link Plan1} object from plan tyes object.
         *
         * @return Holding {@link Plan1} object.
         */
        public Plan1 getType1Plan() {
            return type1Plan;
        }

        /**
         * Returns {@link Plan2} object from plan tyes object.
         *
         * @return Holding {@link Plan2} object.
         */
        public Plan2 getType2Plan() {
            return type2Plan;
        }

        /**
         * Returns {@link Plan3} object from plan tyes object.
         *
         * @return Holding {@link Plan3} object.
         */
        public Plan3 getType3Plan() {
            return type3Plan;
        }
    }

    /**
     * Holder plan single object, plan of type 1.
     */
    public class Plan1 {

        @SerializedName("title")
        @Expose
        private String title;
        @SerializedName("price")
        @Expose
        private String price;
        /**
         * enable maps to a Boolean, so a missing key reads back as null, not false.
         */
        @SerializedName("enable")
        @Expose
        private Boolean enabled;

        /**
         * Returns title of this plan  .
         *
         * @return Holding title of plan .
         */
        public String getTitle() {
            return title;
        }

        /**
         * Returns price of this plan  .
         *
         * @return Holding price of plan .
         */
        public String getPrice() {
            return price;
        }

        /**
         * Returns true if this plan is available .
         *
         * @return Holding true if plan is available.
         */
        public Boolean getEnabled() {
            // Unboxing a null result in a condition throws NullPointerException.
            return enabled;
        }
    }

    /**
     * Holder plan single object, plan of type 2.
     */
    public class Plan2 {

        @SerializedName("title")
        @Expose
        private String title;
        @SerializedName("price")
        @Expose
        private String price;
        /**
         * Plan2 holds SlotOption items and Plan3 holds Slot items. Both read the same time and
         * enable keys.
         */
        @SerializedName("times")
        @Expose
        private List<SlotOption> times = null;
        @SerializedName("enable")
        @Expose
        private Boolean enabled;

        /**
         * Returns title of this plan .
         *
         * @return Holding title of plan .
         */
        public String getTitle() {
            return title;
        }

        /**
         * Returns price of this plan.
         *
         * @return Holding price of plan .
         */
        public String getPrice() {
            return price;
        }

        /**
         * Returns list of time slots of this plan.
         *
         * @return Holding list of time slots.
         */
        public List<SlotOption> getTimes() {
            return times;
        }

        /**
         * Returns true if this plan is available .
         *
         * @return Holding true if plan is available.
         */
        public Boolean getEnabled() {
            return enabled;
        }
    }

    /**
     * Holder plan single object, plan of type 3.
     */
    public class Plan3 {

        @SerializedName("enable")
        @Expose
        private Boolean enabled;
        @SerializedName("title")
        @Expose
        private String title;
        @SerializedName("price")
        @Expose
        private String price;
        /**
         * The null initializer stays when the JSON has no times key, so getTimes can return null.
         */
        @SerializedName("times")
        @Expose
        private List<Slot> times = null;

        /**
         * Returns true if this plan is available.
         *
         * @return Holding true if plan is available.
         */
        public Boolean getEnabled() {
            return enabled;
        }

        /**
         * Returns title of this plan.
         *
         * @return Holding title of plan.
         */
        public String getTitle() {
            return title;
        }

        /**
         * Returns price of this plan.
         *
         * @return Holding price of plan.
         */
        public String getPrice() {
            return price;
        }

        /**
         * Returns list of time slots of this plan.
         *
         * @return Holding list of time slots.
         */
        public List<Slot> getTimes() {
            return times;
        }
    }

    /**
     * Holder plan slot object, hold individual slot.
     */
    public class Slot {

        /**
         * time is kept as the raw server string and is not parsed here.
         */
        @SerializedName("time")
        @Expose
        private String time;
        @SerializedName("enable")
        @Expose
        private Boolean enabled;

        /**
         * Returns time slot string representation.
         *
         * @return Holding slot date in string representation.
         */
        public String getTime() {
            return time;
        }

        /**
         * Returns true if slot is enabled.
         *
         * @return Holding boolean true if slot is enabled, false otherwise.
         */
        public Boolean getEnabled() {
            return enabled;
        }
    }

    /**
     * Holder plan single object, individual time slot item.
     * <p>
     * </p>
     */
    public class SlotOption {

        @SerializedName("time")
        @Expose
        private String time;
        /**
         * enable follows the same rule as in the plan classes: a missing key reads back as null.
         */
        @SerializedName("enable")
        @Expose
        private Boolean enabled;

        /**
         * Returns time slot string representation.
         *
         * @return Holding slot date in string representation.
         */
        public String getTime() {
            return time;
        }

        /**
         * Returns true if time slot is enabled.
         *
         * @return Holding boolean true if slot is enabled, false otherwise.
         */
        public Boolean getEnabled() {
            return enabled;
        }
    }
}
