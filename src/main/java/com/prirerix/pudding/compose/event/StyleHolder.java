/*
 * Wraps a Scheme in a final field as one object.
 */
package com.prirerix.pudding.compose.event;

import com.prirerix.pudding.scheme.Scheme;

public class StyleHolder{

    public final Scheme style;

    public StyleHolder(Scheme style){
        this.style = style;
    }

}
