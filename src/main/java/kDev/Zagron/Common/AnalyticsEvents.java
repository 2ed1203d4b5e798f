/*
 * Event names passed to analytics logEvent; AddressActivity picks home_address, work_address or
 * other_address by slot.
 */
package kDev.Zagron.Common;

public interface AnalyticsEvents {
    enum ActionEvent {
        search, address, basket_clear, order, forget_password, sign_up, login, rules, add_to_list,
        first_add_to_basket, first_popup_add_to_basket, promotion, updated_profile, filter_date,
        menu_all_data, menu_custom_data, menu_not_paid_data, home_address, work_address, other_address
    }
}
