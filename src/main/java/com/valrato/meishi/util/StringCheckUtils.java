/*
 * Checks user input strings: email and phone formats, minimum user name and password lengths, and
 * the leading digits of a phone number. The length checks return a localized message from the
 * application context on failure and null on success.
 */
package com.valrato.meishi.util;

import com.valrato.meishi.MeiShiBaseApp;
import com.valrato.meishi.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringCheckUtils {

    public static boolean checkEmail(String mail) // 邮箱验证规则
    {

        String regex = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";

        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(mail);
        return m.find();

    }

    public static boolean checkPhone(String line) {

        boolean b = false;

        try {
            // Example: "13812345678" parses, has 11 digits and starts with "13", so it passes.
            // "12812345678" fails only the prefix test.
            Long.parseLong(line);
        } catch (Exception e) {
            return false;
        }
        if (line.length() == 11) {
            if (line.startsWith("13") || line.startsWith("15")) {
                b = true;
            }
        }
        return b;
    }

    public static String checkUserName(String userName) {

        if (userName.length() < 7) {
            return MeiShiBaseApp.mContext.getString(R.string.user_leng_exc);
        }
        return null;
    }

    public static String checkPassword(String password) {

        if (password.length() < 6) {
            // Returns the same message as checkUserName.
            return MeiShiBaseApp.mContext.getString(R.string.user_leng_exc);
        }
        return null;
    }

    protected boolean isNumeric(String str) {
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(str);
        return isNum.matches();
    }

    /**
     * 获取电话号码开头的连续数字部分
     */
    public static String getFirstTelphone(String phone) {
        // Cuts at the first non-digit, so "0571-8888" gives "0571". A string that starts with a
        // non-digit gives "", and an all-digit string comes back unchanged.
        int len = phone.length();
        boolean bl;
        for (int i = 0; i < len; i++) {
            bl = Character.isDigit(phone.charAt(i));
            if (!bl) {
                phone = phone.substring(0, i);
                break;
            }
        }
        return phone;
    }

}
