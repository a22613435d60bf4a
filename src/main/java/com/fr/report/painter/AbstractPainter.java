package com.fr.report.painter;

import com.fr.base.Painter;
import com.fr.base.Style;
import com.fr.base.XMLable;
import com.fr.base.core.html.Tag;
import com.fr.report.cellElement.core.CellUtils;
import com.fr.web.Repository;

import java.awt.Image;
import java.io.Serializable;

/**
 * A painter kept as a cell value; on a web page it shows as the image it paints.
 */
public abstract class AbstractPainter implements Painter, XMLable, Serializable {

    public void paintTag(Repository repository, int width, int height, Style style, Tag tag) {
        Image image = CellUtils.value2Image(this, style, width, height);
        if (image != null) {
            tag.sub(repository.checkoutImageTag(image, width, height));
        }
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
