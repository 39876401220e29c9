/*
 * Builds the JSON template strings that CuxChatViewHolder renders for coupon, order and product
 * chats, plus a single error image node. Each builder starts from literal JSON with $token$
 * placeholders and substitutes values one String.replace at a time. Every value is escaped with
 * jsonText so that it fits inside the quotes already around its token. The templates share one
 * shape: a Template_type, and a Render root View 250 wide. Its Subviews are Text, View, Image or
 * Coupon components, each with a Style map and an optional onPress list whose Type strings match
 * CuxMessage.ActionType values.
 */
package com.skplanet.ec2sdk.cux;

import com.skplanet.ec2sdk.data.order.Order;
import com.skplanet.ec2sdk.data.order.OrderOption;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CuxTemplates {
    /**
     * Escapes a value for use inside an existing JSON string. JSONObject.quote adds the quotes and
     * escapes, then the outer quotes are cut off: for a"b, quote gives "a\"b" and this returns
     * a\"b. A null value returns null, and String.replace then throws NullPointerException, which
     * buildContent catches.
     */
    public static String jsonText(String value) {
        if (value == null)
            return null;
        String quoted = JSONObject.quote(value);
        return quoted.substring(1, quoted.length() - 1);
    }

    /**
     * Fills the coupon component's Values entry with the discount text, the name as its title, the
     * option and the date. cpnCode goes into the onPress value of the coupon-download action.
     * Every argument goes through jsonText, so a null one throws NullPointerException.
     */
    public static String buildCouponTemplate(String value, String title, String name, String option, String date, String cpnCode) {
        String couponTemplate = "{\n" +
                "    \"Template_type\": \"general\",\n" +
                "    \"Render\": {\n" +
                "        \"Component\": \"View\",\n" +
                "        \"Style\": {\"width\": \"250\", \"backgroundColor\": \"#FFFFFF\",\"borderRadius\": \"4\"},\n" +
                "        \"Subviews\": [\n" +
                "            {\n" +
                "                \"Component\": \"Coupon\",\n" +
                "                \"Style\": { \"margin\" : \"0;0;0;0\"},\n" +
                "                \"Values\": [{\"value\":\"$value$\", \"title\":\"$name$\",\"option\":\"$option$\",\"date\":\"$date$\"}],\n" +
                "                \"onPress\": [{\n" +
                "                    \"Type\": \"11st-downloadCoupon\",\n" +
                "                    \"Value\": {\"cpn_code\":\"$cpn_code$\"}\n" +
                "                }]\n" +
                "            }\n" +
                "        ]\n" +
                "    }\n" +
                "}\n\n";
        // Replacements run in order over the whole string, so a value that itself contains a later
        // token such as $date$ gets that token substituted too.
        couponTemplate = couponTemplate.replace("$value$", jsonText(value));
        couponTemplate = couponTemplate.replace("$title$", jsonText(title));
        couponTemplate = couponTemplate.replace("$name$", jsonText(name));
        couponTemplate = couponTemplate.replace("$option$", jsonText(option));
        couponTemplate = couponTemplate.replace("$date$", jsonText(date));
        couponTemplate = couponTemplate.replace("$cpn_code$", jsonText(cpnCode));

        return couponTemplate;
    }

    /**
     * Builds the order card: title, a divider, then a row with thumbnail, order date and product
     * name. Tapping that row fires the order-list action with the order number, and one block per
     * order option follows. Throws JSONException when an order list element cannot be read as a
     * JSON object.
     */
    public  static String buildOrderTemplate(String title, Order order) throws JSONException {
        String orderTemplate = "{\n" +
                "    \"Template_type\": \"general\",\n" +
                "    \"Render\": {\n" +
                "        \"Component\": \"View\",\n" +
                "        \"Style\": {\"width\": \"250\", \"backgroundColor\": \"#FFFFFF\",\"borderRadius\": \"4\"},\n" +
                "        \"Subviews\": [\n" +
                "            {\n" +
                "                \"Component\": \"Text\",\n" +
                "                \"Style\": { \"margin\" : \"19;12;14;10\",\"fontColor\": \"#111111\",\"fontSize\": \"14\"},\n" +
                "                \"Value\": {\"text\": \"$title$\"}\n" +
                "            },\n" +
                "            {\n" +
                "                \"Component\": \"View\",\n" +
                "                \"Style\": {\"margin\" : \"0;0;0;0\", \"height\": \"1\", \"backgroundColor\": \"#EEEEEE\"}\n" +
                "            },\n" +
                "            {\n" +
                "                \"Component\": \"View\",\n" +
                "                \"Style\": {\"height\": \"86\",\"flexDirection\": \"row\"},\n" +
                "                \"Subviews\": [\n" +
                "                    {\n" +
                "                        \"Component\": \"Image\",\n" +
                "                        \"Style\": { \"margin\" : \"14;14;0;0\", \"width\" : \"58\", \"height\": \"58\",\"borderColor\":\"#EEEEEE\",\"borderWidth\":\"1\"},\n" +
                "                        \"Value\": { \"uri\" : \"$thumnail$\" }\n" +
                "                    },\n" +
                "                    {\n" +
                "                        \"Component\": \"View\",\n" +
                "                        \"Style\": {\"margin\" : \"0;0;0;0\" },\n" +
                "                        \"Subviews\": [\n" +
                "                            {\n" +
                "                                \"Component\": \"Text\",\n" +
                "                                \"Style\": {\"margin\" : \"14;17;0;0\",\"width\" : \"142\", \"height\": \"14\",\"fontColor\": \"#999999\",\"fontSize\": \"12\"},\n" +
                "                                \"Value\": {\"text\": \"$date$\"}\n" +
                "                            },\n" +
                "                            {\n" +
                "                                \"Component\": \"Text\",\n" +
                "                                \"Style\": {\"margin\" : \"14;4;0;0\",\"width\" : \"142\", \"maxLine\":\"2\", \"fontColor\": \"#666666\",\"fontSize\": \"12\"},\n" +
                "                                \"Value\": {\"text\": \"$name$\"}\n" +
                "                            }\n" +
                "                        ]\n" +
                "                    }\n" +
                "                ],\n" +
                "                \"onPress\": [{\n" +
                "                    \"Type\": \"11st-goOrderlist\",\n" +
                "                    \"Value\": {\n" +
                "                        \"orderNo\": \"$order_no$\"\n" +
                "                    }\n" +
                "                }]\n" +
                "            }\n" +
                "            $order-items$\n" +
                "        ]\n" +
                "    }\n" +
                "}\n\n\n\n";
        // The header tokens are filled from the order's thumbnail, name, date and number; the
        // option blocks are built separately and inserted last.
        orderTemplate = orderTemplate.replace("$title$", jsonText(title));
        orderTemplate = orderTemplate.replace("$thumnail$", jsonText(order.getProductThumb()));
        orderTemplate = orderTemplate.replace("$name$", jsonText(order.getProductName()));
        orderTemplate = orderTemplate.replace("$price$", "");
        orderTemplate = orderTemplate.replace("$date$", jsonText(order.getOrderDate()));
        orderTemplate = orderTemplate.replace("$thumnail$", jsonText(order.getOrderDate()));
        orderTemplate = orderTemplate.replace("$order_no$", jsonText(order.getOrderNo()));
        JSONArray jsonArray = new JSONArray(order.getOrderList());
        StringBuilder sb = new StringBuilder();
        // Options are appended in array order, so the card lists them in the order the order list
        // holds them.
        for(int i = 0; i <jsonArray.length(); i++) {
            JSONObject item = jsonArray.getJSONObject(i);
            OrderOption orderItem = new OrderOption();
            orderItem.parseJson(item);
            // Each option yields three sibling components, not one: a thin divider, the option
            // name on a single line, and a row with price and count on the left and the
            // right-aligned order state.
            String orderItemTemplate = "{\n" +
                    "    \"Component\": \"View\",\n" +
                    "    \"Style\": {\"margin\" : \"14;0;14;0\", \"height\": \"1\", \"backgroundColor\": \"#f4f4f4\"}\n" +
                    "},\n" +
                    "{\n" +
                    "    \"Component\": \"Text\",\n" +
                    "    \"Style\": {\"margin\" : \"14;15;14;0\", \"maxLine\":\"1\", \"fontColor\": \"#999999\",\"fontSize\": \"13\"},\n" +
                    "    \"Value\": {\"text\": \"$name$\"}\n" +
                    "},\n" +
                    "{\n" +
                    "    \"Component\": \"View\",\n" +
                    "    \"Style\": {\"margin\" : \"14;4;14;14\",\"height\": \"18\",\"flexDirection\": \"row\"},\n" +
                    "    \"Subviews\": [\n" +
                    "        {\n" +
                    "            \"Component\": \"Text\",\n" +
                    "            \"Style\": {\"margin\" : \"0;0;0;0\",\"width\":\"111\", \"maxLine\":\"1\", \"fontColor\": \"#111111\",\"fontSize\": \"13\",\"fontWeight\": \"bold\"},\n" +
                    "            \"Value\": {\"text\": \"$price$ ($count$개)\"}\n" +
                    "        },\n" +
                    "        {\n" +
                    "            \"Component\": \"Text\",\n" +
                    "            \"Style\": {\"margin\" : \"0;0;0;0\",\"width\":\"111\", \"maxLine\":\"1\", \"fontColor\": \"#0b83e6\",\"fontSize\": \"13\",\"textAlign\": \"right\"},\n" +
                    "            \"Value\": {\"text\": \"$state$\"}\n" +
                    "        }\n" +
                    "    ]\n" +
                    "}\n";
            orderItemTemplate = orderItemTemplate.replace("$name$", jsonText(orderItem.getOptName()));
            // The price text is the price, a space, then the count and a fixed suffix in
            // parentheses. For example, price 15,000 and count 2 give 15,000 followed by (2, the
            // suffix and a closing parenthesis.
            orderItemTemplate = orderItemTemplate.replace("$price$", jsonText(orderItem.getOrdPrice()));
            orderItemTemplate = orderItemTemplate.replace("$count$", jsonText(orderItem.getSellQty()));
            orderItemTemplate = orderItemTemplate.replace("$state$", jsonText(orderItem.getOrdState()));

            if(orderItemTemplate.length() > 0) {
                // Each block gets a leading comma because the $order-items$ slot follows the last
                // header element inside Subviews. With two options the slot receives
                // ",{divider},{name},{row},{divider},{name},{row}", and the array grows from three
                // to nine elements.
                sb.append(",");
                sb.append(orderItemTemplate);
            }
        }

        // With no options the slot is replaced by an empty string, leaving the three header
        // elements as valid JSON.
        if(sb.length() > 0)
            orderTemplate = orderTemplate.replace("$order-items$", sb.toString());
        else
            orderTemplate = orderTemplate.replace("$order-items$", "");
        return orderTemplate;
    }

    /**
     * Builds the product card: title, a divider, then a row with the thumbnail, the name on up to
     * two lines and the bold price followed by fixed unit text. A tap fires the product-detail
     * action with productCode. The price is placed as given, so the caller formats it, e.g.
     * 12,500.
     */
    public static String buildProductTemplate(String title, String name, String thumbnail, String price, String productCode) {
        String productTemplate = "{\n" +
                "    \"Template_type\": \"general\",\n" +
                "    \"Render\": {\n" +
                "        \"Component\": \"View\",\n" +
                "        \"Style\": {\"width\": \"250\", \"backgroundColor\": \"#FFFFFF\",\"borderRadius\": \"4\"},\n" +
                "        \"Subviews\": [\n" +
                "            {\n" +
                "                \"Component\": \"Text\",\n" +
                "                \"Style\": { \"margin\" : \"19;12;14;10\",\"fontColor\": \"#111111\",\"fontSize\": \"14\"},\n" +
                "                \"Value\": {\"text\": \"$title$\"}\n" +
                "            },\n" +
                "            {\n" +
                "                \"Component\": \"View\",\n" +
                "                \"Style\": {\"margin\" : \"0;0;0;0\", \"height\": \"1\", \"backgroundColor\": \"#EEEEEE\"}\n" +
                "            },\n" +
                "            {\n" +
                "                \"Component\": \"View\",\n" +
                "                \"Style\": {\"height\": \"86\",\"flexDirection\": \"row\"},\n" +
                "                \"Subviews\": [\n" +
                "                    {\n" +
                "                        \"Component\": \"Image\",\n" +
                "                        \"Style\": { \"margin\" : \"14;14;0;0\", \"width\" : \"58\", \"height\": \"58\",\"borderColor\":\"#EEEEEE\",\"borderWidth\":\"1\"},\n" +
                "                        \"Value\": { \"uri\" : \"$thumnail$\" }\n" +
                "                    },\n" +
                "                    {\n" +
                "                        \"Component\": \"View\",\n" +
                "                        \"Style\": {\"width\": \"178\"},\n" +
                "                        \"Subviews\": [\n" +
                "                            {\n" +
                "                                \"Component\": \"Text\",\n" +
                "                                \"Style\": {\"margin\" : \"14;16;0;0\",\"width\" : \"150\", \"maxLine\":\"2\", \"fontColor\": \"#666666\",\"fontSize\": \"12\"},\n" +
                "                                \"Value\": {\"text\": \"$name$\"}\n" +
                "                            },\n" +
                "                            {\n" +
                "                                \"Component\": \"View\",\n" +
                "                                \"Style\": {\"margin\" : \"14;4;0;0\",\"width\": \"150\",\"flexDirection\": \"row\"},\n" +
                "                                \"Subviews\": [\n" +
                "                                    {\n" +
                "                                        \"Component\": \"Text\",\n" +
                "                                        \"Style\": {\"fontColor\": \"#111111\",\"fontSize\": \"14\",\"fontWeight\": \"bold\"},\n" +
                "                                        \"Value\": {\"text\": \"$price$\"}\n" +
                "                                    },\n" +
                "                                    {\n" +
                "                                        \"Component\": \"View\",\n" +
                "                                        \"Style\": {\"margin\" : \"0;0;0;0\",\"height\": \"16\"},\n" +
                "                                        \"Subviews\": [\n" +
                "                                            {\n" +
                "                                                \"Component\": \"Text\",\n" +
                "                                                \"Style\": {\"margin\" : \"0;2;0;0\",\"fontColor\": \"#111111\",\"fontSize\": \"11\"},\n" +
                "                                                \"Value\": {\"text\": \"원\"}\n" +
                "                                            }\n" +
                "                                        ]\n" +
                "                                    }\n" +
                "                                ]\n" +
                "                            }\n" +
                "                        ]\n" +
                "                    }\n" +
                "                ],\n" +
                "                \"onPress\": [{\n" +
                "                    \"Type\": \"11st-goProductdetail\",\n" +
                "                    \"Value\": {\n" +
                "                        \"productCode\": \"$product_code$\"\n" +
                "                    }\n" +
                "                }]\n" +
                "            }\n" +
                "        ]\n" +
                "    }\n" +
                "}\n";
        // All five arguments go through jsonText, so any null one throws NullPointerException.
        productTemplate = productTemplate.replace("$title$", jsonText(title));
        productTemplate = productTemplate.replace("$thumnail$", jsonText(thumbnail));
        productTemplate = productTemplate.replace("$name$", jsonText(name));
        productTemplate = productTemplate.replace("$price$", jsonText(price));
        productTemplate = productTemplate.replace("$product_code$", jsonText(productCode));

        return productTemplate;
    }
    /**
     * Returns a bare Image component node 120 high with a fixed image uri, without the
     * Template_type and Render wrapper that the other builders produce.
     */
    public static String buildErrorTemplate() {
        return "{\n" +
                "    \"Component\": \"Image\",\n" +
                "    \"Style\": {\n" +
                "        \"margin\": \"0;0;0;0\",\n" +
                "        \"height\": \"120\"\n" +
                "    },\n" +
                "    \"Value\": {\n" +
                "        \"uri\": \"http://images.example/ui_img/chat/block_error.png\"\n" +
                "    }\n" +
                "}";
    }
}
