/*
 * Keeps one shared Gson and wraps parsing in Optional. Its exclusion strategy leaves out fields
 * annotated with DccExclude and fields of type NorteNexCallBack, both when serialising and when
 * parsing.
 */
package dcc.sync;

import android.text.TextUtils;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.hihonor.controlcenter_aar.annotation.DccExclude;

import nortenex.client.NorteNexCallBack;
import dcc.log.DccLog;

import java.util.Optional;

public final class GsonUtil {
    public static final Gson GSON;

    static {
        ExclusionStrategy strategy = new ExclusionStrategy() {
            @Override
            public boolean shouldSkipField(FieldAttributes field) {
                return field.getAnnotation(DccExclude.class) != null;
            }

            @Override
            public boolean shouldSkipClass(final Class<?> type) {
                return (type == NorteNexCallBack.class);
            }
        };
        GSON = new GsonBuilder().setExclusionStrategies(strategy).create();
    }

    /**
     * Null or empty json and a JsonSyntaxException each log an error and give Optional.empty().
     * The result is raw-typed, so callers cast the value it contains.
     */
    public static Optional fromJson(Class targetClass, String json) {

        if (TextUtils.isEmpty(json)) {
            DccLog.logError("c", "json is null");
            return Optional.empty();
        }
        try {
            return Optional.of(GSON.fromJson(json, targetClass));
        } catch (JsonSyntaxException e) {
            DccLog.logError("c", "parse json to bean JsonSyntaxException in fromJson class");
            return Optional.empty();
        }
    }
}
