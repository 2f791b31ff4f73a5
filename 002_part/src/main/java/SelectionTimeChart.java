/*
 * Adds a band over the time chart's plot area, inside the margins, covering t0 to t0 + duration in
 * the selection colour at 35% opacity.
 */
import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

/**
 * Временной график с подсветкой выбранного диапазона.
 */
class SelectionTimeChart extends RegistratorTimeChart {
	private double t0 = 0;
	private double duration = 0;

	private Color selectionColor = Color.RED;

	public Color getSelectionColor() {
		return selectionColor;
	}

	public void setSelectionColor(Color value) {
		selectionColor = value;
	}

	public double getT0() {
		return t0;
	}

	public void setT0(double value) {
		t0 = value;
	}

	public void setDuration(double value) {
		duration = value;
	}

	public double getDuration() {
		return duration;
	}

	protected void afterDrawLines(Graphics g, int x, int y, int width,
	    int height) {
		x += getMarginLeft();
		y += getMarginTop();
		width -= getMarginLeft() + getMarginRight();
		height -= getMarginTop() + getMarginBottom();

		if ((width < 1) || (height < 1)
		    || (getMinX() >= getMaxX())
		    || (getMinY() >= getMaxY())) {
			return;
		}

		double t0 = this.t0;
		double t1 = this.t0 + duration;

		// Nothing is drawn when the span lies wholly outside the axis, or, below, when a negative
		// duration puts its end before its start; otherwise both ends are clamped to the axis.
		if (t0 >= getMaxX()
		    || t1 <= getMinX()) {
			return;
		}

		if (t0 < getMinX()) {
			t0 = getMinX();
		}
		if (t1 > getMaxX()) {
			t1 = getMaxX();
		}

		// Times map linearly to pixels: an axis of 0 to 10 s over 500 px puts t0 = 2 s with
		// duration 3 s at offsets 100 and 250.
		int t0x = x + (int) ((t0 - getMinX()) * width / (getMaxX() - getMinX()));
		int t1x = x + (int) ((t1 - getMinX()) * width / (getMaxX() - getMinX()));

		if (t1x - t0x < 0) {
			return;
		}

		// A span narrower than one pixel is widened to one pixel so the selection stays visible.
		if (t0x == t1x) {
			++t1x;
		}

		Graphics2D g2 = (Graphics2D) g;

		AlphaComposite composite = AlphaComposite.getInstance(
		    AlphaComposite.SRC_OVER, (float) 0.35);

		g2.setColor(selectionColor);

		g2.setComposite(composite);

		Rectangle2D.Float rect = new Rectangle2D.Float((float) t0x, (float) y,
		    (float) (t1x - t0x), (float) height);

		g2.fill(rect);
	}
}
