/*
 * Reads Android system properties and runs shell commands, returning text, or null on failure.
 * getSystemProperty reaches SystemProperties.get through reflection. execShell feeds a command to
 * a fresh sh process and collects its standard output with readStream. One shared instance is
 * handed out through the nested holder class.
 */
package app.sdk.device;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;

/**
 * Get property val, run shell commands
 */
public class SystemInfo {

    public SystemInfo() {
    }

    /**
     * The JVM builds the holder's static field once, on first use of the holder class, so
     * getInstance returns one lazily created instance; the public constructor still allows others.
     */
    public static class InstanceHolder {
        public static final SystemInfo INSTANCE = new SystemInfo();

        public static SystemInfo getInstance() {
            return InstanceHolder.INSTANCE;
        }
    }

    public static final SystemInfo getInstance() {
        return SystemInfo.InstanceHolder.getInstance();
    }


    public String getSystemProperty(String key) {
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method m = c.getMethod("get", String.class);
            // The target is null because get is static; any failure, such as the class or method
            // being absent, falls to the catch and yields null.
            Object obj = m.invoke(null, key);
            if(obj != null) {
                return (String) obj;
            }
        } catch (Throwable ignored) {
        }
        return null;
    }

    public String execShell(String cmd){
        BufferedOutputStream out = null;
        BufferedInputStream in = null;
        Process p = null;
        try
        {
            p = Runtime.getRuntime().exec("sh");
            out = new BufferedOutputStream(p.getOutputStream());
            in = new BufferedInputStream(p.getInputStream());
            // The command reaches sh on its standard input, and the trailing newline makes the
            // shell run it as one line.
            out.write(cmd.getBytes());
            out.write('\n');
            out.flush();
            // Closing stdin gives sh end of input, so it exits and waitFor can return. The output is
            // read first, so a command that writes more than the pipe holds is not left blocked.
            out.close();
            String ret = readStream(in);
            p.waitFor();
            return ret;
        }catch (Exception e){
        }finally{
            if(out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if(in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // destroy runs even after a normal exit, so no child process outlives the call.
            if(p != null) {
                p.destroy();
            }
        }
        // Reached only when an exception was caught, so any failure, including an interrupted
        // wait, gives null rather than partial output.
        return null;
    }

    public static String readStream(BufferedInputStream in)
    {
        // A null stream yields an empty string, not null.
        if(in == null){
            return "";
        }
        final int bufSize = 512;
        byte[] buffer = new byte[bufSize];
        StringBuilder builder = new StringBuilder();
        try
        {
            int readSize;
            do
            {
                readSize = in.read(buffer);
                // Reading stops at end of stream.
                if (readSize <= 0)
                {
                    break;
                }
                builder.append(new String(buffer, 0, readSize));
            }
            while (readSize > 0);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return builder.toString();
    }

}
