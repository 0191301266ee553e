package cn.lannenia.analytics.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Json格式化工具类
 */
public class JsonFormatter {

    public static String optString(JSONObject json, String key) throws JSONException {
        if (json.has(key) && !json.isNull(key)) {
            return json.getString(key);
        } else {
            return null;
        }
    }


    private static void appendIndent(StringBuilder jsonSB, int indent) {
        try {
            for (int i = 0; i < indent; ++i) {
                jsonSB.append('\t');
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static String formatJson(String json) {

        try {
            if (json == null || "".equals(json)) {
                return "";
            }
            StringBuilder result = new StringBuilder();
            int indent = 0;
            char lastChar = '\u0000';
            boolean inString = false;

            for (int i = 0; i < json.length(); ++i) {
                char c = json.charAt(i);
                switch (c) {
                    case '"':
                        if (lastChar != '\\') {
                            inString = !inString;
                        }

                        result.append(c);
                        break;
                    case '[':
                    case '{':
                        result.append(c);
                        if (!inString) {
                            result.append('\n');
                            ++indent;
                            appendIndent(result, indent);
                        }
                        break;
                    case ',':
                        result.append(c);
                        if (lastChar != '\\' && !inString) {
                            result.append('\n');
                            appendIndent(result, indent);
                        }
                        break;
                    case ']':
                    case '}':
                        if (!inString) {
                            result.append('\n');
                            --indent;
                            appendIndent(result, indent);
                        }

                        result.append(c);
                        break;
                    default:
                        result.append(c);
                }

                lastChar = c;
            }

            return result.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }

    }
}
