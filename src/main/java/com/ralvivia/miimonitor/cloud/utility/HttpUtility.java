/*
 * Builds application/x-www-form-urlencoded bodies from alternating key and value arguments for
 * HTTP requests. It also reads a JSON object from a connection whose first response line is a
 * quoted, backslash-escaped JSON string.
 */
package com.ralvivia.miimonitor.cloud.utility;

import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLConnection;
import java.net.URLEncoder;

import org.json.JSONObject;

public class HttpUtility
{
    private static final String UTF_8 = "UTF-8";

    /**
     * Arguments alternate key, value, and an odd count yields an empty array. Keys are appended
     * unencoded and values are URL-encoded in UTF-8, so ("a", "x y", "b", "1") gives a=x+y&b=1.
     */
    public static byte[] createXwwwFormUrlEncoded(String... arg) throws Exception
    {
        byte[] bytes = {};

        final int len = arg.length;
        // 偶数の場合のみ。
        if (((len & 1) == 0))
        {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < len; ++i)
            {
                boolean keyFlg = ((i & 1) == 0) ? true : false;
                String part = arg[i];

                // ペア間の &
                String and = (((keyFlg && (i > 0)) ? "&" : ""));
                builder.append(and);

                // part
                part = keyFlg ? part + "=" : URLEncoder.encode(part, UTF_8);
                builder.append(part);
            }
            bytes = builder.toString().getBytes(UTF_8);
        }

        return bytes;
    }

    public static JSONObject getJSONObjectFromURLConnection(URLConnection connection) throws Exception
    {
        JSONObject json = null;
        InputStream is = new BufferedInputStream(connection.getInputStream());

        try
        {
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            try
            {
                // Only the first line of the response is parsed, after getDeleteEscape unwraps it.
                json = new JSONObject(getDeleteEscape(reader.readLine()));
            }
            finally
            {
                reader.close();
            }
        }
        finally
        {
            is.close();
        }
        return json;
    }

    /**
     * Drops the first and last characters and then every backslash, so "{\"k\":1}" becomes
     * {"k":1}. Backslashes inside values are removed as well. Null or empty input is returned
     * unchanged.
     */
    public static String getDeleteEscape(String str)
    {
        if (!TextUtils.isEmpty(str))
        {
            str = str.substring(1, str.length() - 1);
            str = str.replace("\\", "");
        }
        return str;
    }
}
