package com.lanmetia.utilities;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Makes a station or radio name fit for display and storage: HTML entities such as &amp;amp; or
 * &amp;#39; are decoded, backslash escapes such as \' lose their backslash, and surrounding
 * whitespace is trimmed.
 */
public class TitleCleaner {
    private static final Pattern ENTITY = Pattern.compile("&(#[xX][0-9a-fA-F]+|#[0-9]+|amp|quot|apos|lt|gt|nbsp);");

    public String cleanNow(String title) {
        Matcher m = ENTITY.matcher(title.replace("\\", ""));
        StringBuffer clean = new StringBuffer();
        while (m.find()) {
            m.appendReplacement(clean, Matcher.quoteReplacement(decode(m.group(1))));
        }
        m.appendTail(clean);
        return clean.toString().trim();
    }

    private String decode(String entity) {
        switch (entity) {
            case "amp": return "&";
            case "quot": return "\"";
            case "apos": return "'";
            case "lt": return "<";
            case "gt": return ">";
            case "nbsp": return " ";
            default:
                boolean hex = entity.charAt(1) == 'x' || entity.charAt(1) == 'X';
                return new String(Character.toChars(Integer.parseInt(entity.substring(hex ? 2 : 1), hex ? 16 : 10)));
        }
    }
}
