/*
 * Typed list of Frame items that FrameManager loads from the frames asset.
 */
package com.prirerix.pudding.frame;

import com.prirerix.pudding.model.ItemList;

public class FrameList extends ItemList<Frame> {
}
