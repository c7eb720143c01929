/*
 * Runs libAS.so from the app's native library directory as a child process and parses tagged
 * values out of its text output. Builder collects the lens type, version, optional offset and
 * image paths, and turns them into the argument list. start queues one job on a single-thread
 * executor shared by all instances, so jobs run one after another. The job runs the process,
 * extracts <resultOffset>, <matcherTime>, <resultScore> and <error> from the output, and reports
 * through Callback. cancel can destroy the running child from another thread through the volatile
 * process field.
 */
package com.melsatra.autosticher;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.melsatra.insta360.arutils.vo.LENSTYPE;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AutoStitcher {
    public static final String TAG = "AutoStitcher";

    /**
     * The executor is static and single-threaded, so start calls from every instance queue up and
     * run one at a time.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    /**
     * Holds the child only while it runs, so cancel can destroy it from another thread. It is
     * volatile so that thread sees the current value.
     */
    private volatile Process process;

    private Builder builder;

    private AutoStitcher(Builder builder) {
        this.builder = builder;
    }

    public void start(Context context, Callback callback) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                String nativeLibraryDir = getNativeLibraryDir(context);
                // The .so file is executed as a program. The same directory is also set as
                // LD_LIBRARY_PATH in runProcess.
                String auto_sticher_path = nativeLibraryDir + "/libAS.so";
                Log.i(TAG, "start libAS.so: " + auto_sticher_path);

                String result;
                String output = null;
                String errorMessage = null;
                double matcherTime = 0;
                float score = 0;
                try {
                    // buildCommand runs inside the try. A missing lens type throws a
                    // RuntimeException with no message, so errorMessage falls back to
                    // e.toString(), which is "java.lang.RuntimeException". A nonzero exit arrives
                    // here as the message "process return value: N".
                    output = runProcess(nativeLibraryDir, builder.buildCommand(auto_sticher_path));
                } catch (Exception e) {
                    e.printStackTrace();
                    errorMessage = e.getMessage() != null ? e.getMessage() : e.toString();
                }
                // Output is non-empty only after a zero exit. errorMessage is then replaced by the
                // <error> value, which is null when the tag is absent. So a clean exit with no
                // error tag is reported as a result, even if no offset was printed.
                if (!TextUtils.isEmpty(output)) {
                    result = parseOffset(output);
                    matcherTime = parseMatcherTime(output);
                    score = parseResultScore(output);
                    errorMessage = parseError(output);
                } else {
                    result = null;
                }

                // The callback runs on the executor thread, not on the caller's thread.
                if (callback != null) {
                    if (TextUtils.isEmpty(errorMessage)) {
                        callback.onResult(result, matcherTime, score);
                    } else {
                        callback.onError(errorMessage);
                    }
                }
            }
        });
    }

    /**
     * Keeps the last match when the tag appears several times, then strips the tags. The . in the
     * pattern does not match line breaks, so a value spread over lines is not found.
     */
    private String parseOffset(String str) {
        String result = null;
        Pattern pattern = Pattern.compile("<resultOffset>(.*?)</resultOffset>");
        Matcher matcher = pattern.matcher(str);
        while (matcher.find()) {
            result = matcher.group();
        }
        if (result != null) {
            result = result.replace("<resultOffset>", "");
            result = result.replace("</resultOffset>", "");
        }
        return result;
    }

    /**
     * Uses the same last-match rule. An empty tag such as <error></error> yields "", which start
     * treats as no error.
     */
    private String parseError(String str) {
        String result = null;
        Pattern pattern = Pattern.compile("<error>(.*?)</error>");
        Matcher matcher = pattern.matcher(str);
        while (matcher.find()) {
            result = matcher.group();
        }
        if (result != null) {
            result = result.replace("<error>", "");
            result = result.replace("</error>", "");
        }
        return result;
    }

    /**
     * Returns 0 when the tag is absent. A non-numeric value makes Double.parseDouble throw
     * NumberFormatException.
     */
    private double parseMatcherTime(String str) {
        String result = null;
        Pattern pattern = Pattern.compile("<matcherTime>(.*?)</matcherTime>");
        Matcher matcher = pattern.matcher(str);
        while (matcher.find()) {
            result = matcher.group();
        }
        if (result != null) {
            result = result.replace("<matcherTime>", "");
            result = result.replace("</matcherTime>", "");
            return Double.parseDouble(result);
        }
        return 0;
    }

    /**
     * Returns 0 when the tag is absent. A non-numeric value makes Float.parseFloat throw.
     */
    private float parseResultScore(String str) {
        String result = null;
        Pattern pattern = Pattern.compile("<resultScore>(.*?)</resultScore>");
        Matcher matcher = pattern.matcher(str);
        while (matcher.find()) {
            result = matcher.group();
        }
        if (result != null) {
            result = result.replace("<resultScore>", "");
            result = result.replace("</resultScore>", "");
            return Float.parseFloat(result);
        }
        return 0;
    }

    private synchronized String runProcess(String ldPath, String[] command) throws Exception {
        String output = null;
        InputStream is = null;
        Process p = null;
        try {
            // redirectErrorStream merges stderr into stdout, so one stream carries everything the
            // child prints and only that stream needs reading.
            ProcessBuilder pb = new ProcessBuilder().command(command).redirectErrorStream(true);
            pb.environment().put("LD_LIBRARY_PATH", ldPath);
            p = pb.start();
            // The child is published only after it has started, so cancel has something to
            // destroy.
            process = p;

            // Output is read until the child closes its stream, then the exit code is collected.
            is = p.getInputStream();
            output = readStream(is);
            int value = p.waitFor();

            Log.i(TAG, "process output: \n" + output);
            Log.i(TAG, "process return value: " + value);
            // The throw comes before the return, so the captured output is dropped and start sees
            // only the exit-code message.
            if (value != 0) {
                Log.e(TAG, "auto stitch failed: " + value);
                throw new Exception("process return value: " + value);
            }
        } catch (Exception e) {
            // Any exception is logged and rethrown unchanged to start.
            Log.e(TAG, "IOException failed to start autoSticher.so: " + e);
            throw e;
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                // The child is destroyed even after a normal exit. The field is cleared so a later
                // cancel does nothing.
                if (p != null) {
                    p.destroy();
                    process = null;
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return output;
    }

    public void cancel() {
        // Reads the volatile field once into a local, so a concurrent clear in runProcess cannot
        // null it between the check and destroy.
        Process p = process;
        if (p != null) {
            p.destroy();
            process = null;
        }
    }

    private String getNativeLibraryDir(Context context) {
        return context.getApplicationInfo().nativeLibraryDir;
    }

    private static String readStream(InputStream is) {
        // The \A delimiter matches only at the start of input, so next() returns the whole stream
        // as one token. An empty stream gives "".
        java.util.Scanner s = new java.util.Scanner(is, "UTF-8").useDelimiter("\\A");
        return s.hasNext() ? s.next() : "";
    }

    public interface Callback {
        /**
         * offset is null when no <resultOffset> was printed. matcherTime and score are 0 when
         * their tags are absent.
         */
        void onResult(String offset, double matcherTime, float score);

        void onError(String errorMessage);
    }

    public static class Builder {
        private String offset;
        private LENSTYPE lensType;
        private List<String> images;
        /**
         * This version is sent as -v unless setVersion is called. setVersion returns void, so it
         * cannot be chained.
         */
        private int version = 4;

        public Builder() {
            images = new ArrayList<>();
        }

        public Builder setOffset(String offset) {
            this.offset = offset;
            return this;
        }

        public Builder setLensType(LENSTYPE lensType) {
            this.lensType = lensType;
            return this;
        }

        public Builder addImage(String images) {
            this.images.add(images);
            return this;
        }

        public void setVersion(int version) {
            this.version = version;
        }

        /**
         * Produces, for example, [soDir, -t, type, -v, 4, -offset, off, -i, 2, a.jpg, b.jpg]. The
         * image count comes before the paths, and -offset and -i are left out when they have no
         * values. A null lens type throws.
         */
        private String[] buildCommand(String soDir) {
            List<String> cmds = new ArrayList<>();
            cmds.add(soDir);

            if (lensType == null) {
                throw new RuntimeException();
            }
            cmds.add("-t");
            cmds.add("" + lensType.getType());

            cmds.add("-v");
            cmds.add("" + version);

            if (!TextUtils.isEmpty(offset)) {
                cmds.add("-offset");
                cmds.add(offset);
            }

            if (images.size() > 0) {
                cmds.add("-i");
                cmds.add(images.size() + "");
                for (String image : images) {
                    cmds.add(image);
                }
            }

            for (String cmd : cmds) {
                Log.i(TAG, cmd);
            }

            return cmds.toArray(new String[0]);
        }

        public AutoStitcher build() {
            return new AutoStitcher(this);
        }
    }
}
