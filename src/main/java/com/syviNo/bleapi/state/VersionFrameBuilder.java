/*
 * Its package-private build method takes no input and returns a fixed string.
 */
package com.syviNo.bleapi.state;

public class VersionFrameBuilder {
    String build(){
        return "";
    }
}
