// Stand-in for MPAndroidChart's ComponentBase: d is the text colour.
package com.github.mikephil.charting.components;

import android.graphics.Color;

public abstract class ComponentBase {
    public int d = Color.BLACK;
}
