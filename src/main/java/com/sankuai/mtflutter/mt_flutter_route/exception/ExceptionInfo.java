/*
 * Turns a raw exception message and stack trace into a short summary for reporting. create reads
 * header lines (moduleName:, flapId:, caught_in:) from the message, and the constructor then fills
 * description, methodName, packageName and exceptionType. It tries three sources in turn: a
 * method-channel PlatformException shape, then a scan of numbered stack frames, then a shortened
 * first message line. The frame scan asks the ExceptionReporter singleton which frames are system
 * frames, so its result depends on that reporter's current filter config.
 */
package com.sankuai.mtflutter.mt_flutter_route.exception;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ExceptionInfo {
    @Nullable
    public final String exceptionType;
    @NonNull
    public final String description;
    @NonNull
    public final String methodName;
    @Nullable
    public final String packageName;
    @NonNull
    public final String message;
    @NonNull
    public final String stackTrace;
    @Nullable
    public final Map<String, String> extras;

    /**
     * Both casts rely on parseHeaders putting the caught_in value at index 0 and the extras map at
     * index 1. The map is null when the message has no flapId line.
     */
    public static ExceptionInfo create(@NonNull String message, @NonNull String stackTrace) {
        @SuppressWarnings("unchecked")
        Map<String, String> extras = (Map<String, String>) parseHeaders(message)[1];
        return new ExceptionInfo(message, stackTrace, (String) parseHeaders(message)[0], extras);
    }

    public ExceptionInfo(@NonNull String message, @NonNull String stackTrace, @Nullable String constructor, @Nullable Map<String, String> extras) {
        this.message = message;
        this.stackTrace = stackTrace;
        // When the caller passes null extras, the headers are parsed from the message again. The
        // result is still null when the message has no flapId line.
        this.extras = extras != null ? extras : (Map<String, String>) parseHeaders(message)[1];
        String[] summary = parseSummary();
        this.description = summary[0];
        this.methodName = summary[1];
        this.packageName = summary[2];
        // An explicit constructor argument wins. Otherwise the summary's type is used, and only
        // the method-channel parser sets one ("method channel"). Example: a null constructor with
        // a PlatformException summary gives "method channel"; a null constructor with no summary
        // type gives null.
        this.exceptionType = constructor != null || summary[3] == null ? constructor : summary[3];
    }

    @NonNull
    private static Object[] parseHeaders(@NonNull String message) {
        Object[] result = new Object[2];
        String moduleName = null;
        String flapId = null;
        String constructor = null;
        // Only the first line with each prefix counts, and the loop stops once all three are
        // found. Each substring length equals its prefix length, so "flapId: abc" yields "abc"
        // after trimming.
        String[] lines = message.split("\n");
        for (String line : lines) {
            if (moduleName == null && line.startsWith("moduleName:")) {
                moduleName = line.substring(11).trim();
            }
            if (flapId == null && line.startsWith("flapId:")) {
                flapId = line.substring(7).trim();
            }
            if (constructor == null && line.startsWith("caught_in:")) {
                constructor = line.substring(10).trim();
            }
            if (moduleName != null && flapId != null && constructor != null) {
                break;
            }
        }
        result[0] = constructor;
        // Extras exist only when a flapId line was found, so a moduleName without a flapId is
        // dropped. flutterType is always "is_flap" in that map.
        if (flapId != null) {
            Map<String, String> extras = new HashMap<>();
            extras.put("flapId", flapId);
            extras.put("flutterType", "is_flap");
            if (moduleName != null) {
                extras.put("flapModule", moduleName);
            }
            result[1] = extras;
        }
        return result;
    }

    @Nullable
    public String getFlapModule() {
        if (extras != null) {
            return extras.get("flapModule");
        }
        return null;
    }

    private String[] parseSummary() {
        String[] result = new String[4];
        // Result slots are description, method, package and type, in that order. The stack parser
        // runs only when the method-channel parser fails.
        boolean find = parseFlutterStack(result);
        if (find || parseJavaStack(result)) {
            return result;
        }
        // Fallback:
        String exceptionMessage = message.split("\n")[0];
        // Fallback: the first line of the message, cut to 100 characters. An empty message gives
        // "Unknown error", and the package and type stay null.
        if (exceptionMessage.length() > 100) {
            exceptionMessage = exceptionMessage.substring(0, 100);
        }
        result[0] = exceptionMessage.isEmpty() ? "Unknown error" : exceptionMessage;
        result[1] = "Unknown method";
        return result;
    }

    private boolean parseJavaStack(String[] result) {
        String fullStack = message + "\n" + stackTrace;
        // Matches frame lines such as "#3 foo (package:app/x.dart:10:5)". Group 1 is the member
        // and group 2 the location inside the parentheses. The pattern is searched over the
        // message and the stack joined together.
        Pattern pattern = Pattern.compile("^#\\d+\\s*(.+)\\s*\\((.+)\\)\\s*$", Pattern.MULTILINE);
        Matcher matcher = pattern.matcher(fullStack);
        String method = null;
        String description = null;
        String packageName = null;
        while (matcher.find()) {
            String sourceLoc = matcher.group(2);
            boolean isSystemFrame = ExceptionReporter.getInstance().isSystemFrame(sourceLoc);
            // The first frame is always kept as a fallback. Later system frames are skipped, and
            // the first non-system frame overwrites the fallback and ends the scan. If every frame
            // is a system frame, the first one is reported.
            if (method == null || !isSystemFrame) {
                method = matcher.group(1);
                description = method + " (" + sourceLoc + ")";
                // 首个frame或非系统frame，用于解析包名
                if (sourceLoc.startsWith("package:")) {
                    // The first path segment after "package:", e.g. "package:foo/bar.dart" gives
                    // "foo". A chosen frame without this prefix leaves the package from the first
                    // frame in place.
                    packageName = sourceLoc.substring(8).split("/")[0];
                }
            }
            if (!isSystemFrame) {
                break;
            }
        }
        if (description != null) {
            result[0] = description;
            result[1] = method;
            result[2] = packageName;
            return true;
        }
        return false;
    }

    private boolean parseFlutterStack(String[] result) {
        // This parser applies only when the message starts with "PlatformException(" and the first
        // stack line is frame #0 in MethodChannel._invokeMethod.
        if (!message.startsWith("PlatformException(")) {
            return false;
        }
        String firstFrame = stackTrace.split("\n")[0];
        if (!firstFrame.startsWith("#0")) {
            return false;
        }
        String methodChannel = firstFrame.substring(2).trim();
        if (!methodChannel.startsWith("MethodChannel._invokeMethod")) {
            return false;
        }
        // Captures the span from a "name:" field through "method:" and the word after it. The
        // description then becomes "PlatformException(" plus that span plus ")".
        Pattern pattern = Pattern.compile("^PlatformException\\([\\s\\S]*(name:.+method:\\s*\\w+)");
        Matcher match = pattern.matcher(message);
        if (match.find()) {
            result[0] = String.format("PlatformException(%s)", match.group(1));
            result[1] = methodChannel;
            result[2] = "flutter";
            result[3] = "method channel";
            return true;
        }
        return false;
    }
}
