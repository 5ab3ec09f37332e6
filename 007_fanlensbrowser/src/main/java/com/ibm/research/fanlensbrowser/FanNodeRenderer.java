/*
 * Paints one node of a radial fan view as a ring sector, working in polar terms around the center
 * held by the canvas's FanLensState (the canvas must be a Controller). render turns the node's box
 * into polar values. The middle of its x span, as a fraction of a full turn, gives the angle. Its
 * y and y plus height, times the state's scale, give the inner and outer radii. paintLabel and
 * paintMarker then place text and the arrow from those values. The arrow shape and the children
 * test come from the state's RadialLayout, and the root is found by equality with the Dataset's
 * root.
 */
package com.ibm.research.fanlensbrowser;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Area;

/**
 * Draws a node as the Area stored under "#PROP_FAN#", then its label, then an arrow for non-root
 * nodes that have children.
 */
public final class FanNodeRenderer extends AbstractItemRenderer
{

	@Override
	public final Shape getShape(Item item)
	{
		BoxNode node = (BoxNode)item;
		Area fan = (Area)node.get("#PROP_FAN#");
		return fan;
	}

	public final void render(Graphics2D g2D, Item item, Theme theme, boolean selected)
	{
		FanLensState state = (FanLensState)((Controller)canvas).state;
		BoxNode node = (BoxNode)item;
		// Hidden nodes draw nothing, not even their outline.
		if(!node.isVisible())
		{
			return;
		}
		Area fan = (Area)getShape(item);
		// Fill color comes from the theme, which must be a NodeColorScheme, asked with false;
		// selection only changes the border stroke and color.
		g2D.setColor(((NodeColorScheme)theme).getColor(item, false));
		g2D.fill(fan);
		g2D.setStroke(NodeColorScheme.strokeFor(selected));
		g2D.setColor(NodeColorScheme.borderColorFor(selected));
		g2D.draw(fan);
		double scale = state.scale;
		// Example: x 0.25 and width 0.5 give a mid fraction of 0.5, so the angle is -π. The minus
		// sign makes larger x run counter-clockwise on screen, where y points down.
		double angle = -(node.getX() + node.getWidth() / 2D) * 2D * Math.PI;
		double inner = node.getY() * scale;
		double outer = (node.getY() + node.getHeight()) * scale - 4D;
		// Labels are skipped on sectors narrower than 0.005 of a turn (1.8 degrees), but the
		// marker is still painted.
		if(node.getWidth() > 0.0050000000000000001D)
		{
			paintLabel(g2D, item, angle, inner, outer);
		}
		paintMarker(g2D, item, angle, outer);
	}

	private void paintMarker(Graphics2D g2D, Item item, double angle, double outer)
	{
		Controller controller = (Controller)canvas;
		FanLensState state = (FanLensState)controller.state;
		RadialLayout arranger = (RadialLayout)state.layout;
		boolean isroot = ((Dataset)controller.dataset).getRoot().equals(item);
		Shape shp = null;
		double marker_radius = 0.0D;
		double x = 0.0D;
		double y = 0.0D;
		// outer is already 4 units inside the sector edge, so the arrow sits 8 units inside (y +
		// height) * scale.
		marker_radius = outer - 4D;
		x = state.center.getX() + marker_radius * Math.cos(angle);
		y = state.center.getY() + marker_radius * Math.sin(angle);
		g2D.setColor(Color.blue);
		if(arranger.hasChildren(item) && !isroot)
		{
			shp = arranger.arrow;
			// Translate then rotate puts the arrow's origin on the marker point, turned to the
			// radial direction. The inverse steps run in reverse order so later drawing on g2D is
			// not shifted.
			g2D.translate(x, y);
			g2D.rotate(angle);
			g2D.fill(shp);
			g2D.rotate(-angle);
			g2D.translate(-x, -y);
		}
	}

	private void paintLabel(Graphics2D g2D, Item item, double angle, double inner, double outer)
	{
		Controller controller = (Controller)canvas;
		FanLensState state = (FanLensState)controller.state;
		double r = 0.0D;
		double x = 0.0D;
		double y = 0.0D;
		BoxNode node = (BoxNode)item;
		String label = "";
		Font fnt = g2D.getFont();
		FontMetrics fontmetric = g2D.getFontMetrics();
		double cos = Math.cos(angle);
		double sin = Math.sin(angle);
		double center_x = state.center.getX();
		double center_y = state.center.getY();
		boolean isroot = ((Dataset)controller.dataset).getRoot().equals(node);
		g2D.setColor(Color.black);
		r = (outer + inner) / 2D;
		x = r * cos + center_x;
		y = r * sin + center_y;
		// The root label may span the whole diameter; other labels get only the ring thickness.
		double max_width = isroot ? outer * 2D : outer - inner;
		double unitlen = fontmetric.stringWidth("A");
		// Capacity is counted in widths of "A" and never drops below 3, leaving room for the
		// ellipsis. Example: width 60 with an 8-unit "A" gives 7.5, so a 12-character name becomes
		// its first 4 characters plus "...".
		double max_char = Math.max(max_width / unitlen, 3D);
		label = node.get("#PROP_NAME#").toString();
		label = label.length() <= max_char ? label : (new StringBuilder(String.valueOf(label.substring(0, (int)max_char - 3)))).append("...").toString();
		int label_width = fontmetric.stringWidth(label);
		int font_size = fnt.getSize();
		if(label.length() > 0)
		{
			int cen_x = 0;
			int cen_y = 0;
			double angle_prime = angle;
			// The root label is drawn unrotated, centered horizontally on the center point, with
			// its baseline half a font height lower.
			if(isroot)
			{
				cen_x = 0;
				cen_y = 0;
				cen_x -= label_width / 2;
				cen_y += font_size / 2;
				x = center_x + cen_x;
				y = center_y + cen_y;
				angle_prime = 0.0D;
			} else
			if(x <= center_x)
			{
				// left half: text is flipped so it reads upright
				cen_x = 0;
				cen_x -= label_width / 2;
				// The start point moves half the label width outward, because the flipped text
				// runs toward the center. It also moves half a font size sideways. Each offset is
				// truncated to int on its own.
				x = (x - (double)(int)((double)cen_x * cos)) + (double)(int)((double)(font_size / 2) * sin);
				y = (y - (double)(int)((double)cen_x * sin)) - (double)(int)((double)(font_size / 2) * cos);
				angle_prime = angle - Math.PI;
			} else
			{
				cen_x = 0;
				cen_x += label_width / 2;
				// On the right half the start point moves half the label width inward and half a
				// font size the other way sideways. The label is therefore centered on the
				// mid-radius and rotated by the angle itself.
				x = (x - (double)(int)((double)cen_x * cos)) - (double)(int)((double)(font_size / 2) * sin);
				y = (y - (double)(int)((double)cen_x * sin)) + (double)(int)((double)(font_size / 2) * cos);
			}
			NodeTreeUtil.drawRotatedString(g2D, (int)x, (int)y, angle_prime, label);
		}
	}
}
