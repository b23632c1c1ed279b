/*
 * Declares a filter's vertex and fragment shader sources and adjustable intensity.
 */
package com.renrenor.keepdiving.utils;

public interface Filter {

    public String getVertexShader();
    public String getFragmentShader();
    public void setIntensity(float value);

}
