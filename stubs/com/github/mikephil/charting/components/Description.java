// Stand-in for MPAndroidChart's Description: e is the text.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
    public String e = "";
}
