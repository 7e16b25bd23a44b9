package com.huawei.ahdp.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import org.json.JSONException;

import java.io.IOException;

/**
 * JSON mapping of the WI and cloud replies onto the model classes, by field name (gson).
 * A String field also takes a JSON object or array, as its JSON text: the WI server sends some
 * values either as a string or as the array itself (GetAuthInfoRsp's domainNames, the rules of
 * LocalAuth), and the callers parse that text again.
 */
public class JsonHelper {
    private static final Gson GSON = new GsonBuilder()
            .registerTypeAdapter(String.class, new StringOrJsonAdapter())
            .create();

    /**
     * Empty or null text gives null; text that does not fit the class throws JSONException.
     */
    public static <T> T parseObject(String text, Class<T> clazz) throws JSONException {
        try {
            return GSON.fromJson(text, clazz);
        } catch (JsonParseException e) {
            throw new JSONException(e.getMessage());
        }
    }

    public static String toJSON(Object object) {
        return GSON.toJson(object);
    }

    private static class StringOrJsonAdapter extends TypeAdapter<String> {
        @Override
        public void write(JsonWriter out, String value) throws IOException {
            out.value(value);
        }

        @Override
        public String read(JsonReader in) throws IOException {
            JsonToken token = in.peek();
            if (token == JsonToken.NULL) {
                in.nextNull();
                return null;
            }
            if (token == JsonToken.BEGIN_OBJECT || token == JsonToken.BEGIN_ARRAY) {
                return JsonParser.parseReader(in).toString();
            }
            if (token == JsonToken.BOOLEAN) {
                return Boolean.toString(in.nextBoolean());
            }
            return in.nextString();
        }
    }
}
