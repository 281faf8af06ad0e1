package com.cyrarex.kaka.decode;

/**
 * What a logo or poster lookup found: the content it stands for, empty when nothing matched.
 */
public class LogoDecodeResult {

    private final String content;

    public LogoDecodeResult(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
