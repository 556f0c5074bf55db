/*
 * Empty class whose package anchors getResource icon lookups.
 */
package cc.bralarel.ic.gui.img;

public class Images
{
}
