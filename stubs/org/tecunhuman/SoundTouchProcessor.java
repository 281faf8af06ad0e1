// Stand-in for the voice-changer library's sound processor: its pitch, rate and tempo engine is
// not here, so the processed file is the recording unchanged, and the recording, already AMR, is
// copied as it is.
package org.tecunhuman;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SoundTouchProcessor {

    public void setPitch(float pitch) {
    }

    public void setRate(float rate) {
    }

    public void setTempo(float tempo) {
    }

    public void process(String inPath, String outPath) {
        copy(inPath, outPath);
    }

    public void wav2amr(String inPath, String outPath) {
        copy(inPath, outPath);
    }

    private static void copy(String inPath, String outPath) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(inPath);
            out = new FileOutputStream(outPath);
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            // no file is made
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                // nothing more to do
            }
        }
    }
}
