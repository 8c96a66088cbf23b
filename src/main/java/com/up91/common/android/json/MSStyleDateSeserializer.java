/*
 * Converts Dates for Gson to and from strings such as /Date(1325376000000+0800)/.
 */
package com.up91.common.android.json;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.regex.Pattern;

/**
 * 为了适应服务器返回的MSStyle数据的，必须自定义的GSON序列化器。
 * 
 * 定义了Date的serialize/deserialize方法。
 */
public class MSStyleDateSeserializer implements JsonDeserializer<Date>, JsonSerializer<Date> {

    private final static String MSStyleDatePattern = "/Date(%d+0800)/";
    private final static String JSONDateToMilliseconds = "\\/(Date\\((-*.*?)([\\+\\-].*)?\\))\\/";
    private final static Pattern pattern = Pattern.compile(JSONDateToMilliseconds);

    @Override
    public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        // Group 2 of the pattern is the millisecond count, so /Date(1325376000000+0800)/ becomes
        // 1325376000000 and the offset is dropped; a string that doesn't match stays unchanged, so
        // parseLong throws unless it is already a number.
        String result = pattern.matcher(json.getAsJsonPrimitive().getAsString()).replaceAll("$2");
        long curTime = Long.parseLong(result);
        return new Date(curTime);
    }

    @Override
    public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
        // The offset is fixed text and the milliseconds aren't shifted by it, so deserialize gets
        // the same value back.
        String msStyleDate = String.format(MSStyleDatePattern, src.getTime());
        return context.serialize(msStyleDate, String.class);
    }

}
