package app.ui;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.ImageObserver;

// Banner image that grows in, holds for a while and shrinks out again.
class AnimatedImage implements ImageObserver {

	Banner bannerRef; // banner being animated
	Region bgRegion; // region that follows the drawn image, if the banner names one
	boolean dirty; // set whenever the image needs to be painted again
	float x1, y1, x2, y2; // current drawn width/height (x1, y1) and position (x2, y2)
	float fullX, fullY; // size of the source image
	short phase; // 0 growing, 1 holding, 2 shrinking, 4 done
	float ticks; // ticks spent in the current phase

	// bannerRef.state (placement of the image)
	static final short PLACE_CENTER = 0;
	static final short PLACE_TOP_RIGHT = 1;
	static final short PLACE_BOTTOM_RIGHT = 2;
	static final short PLACE_RIGHT = 3;
	static final short PLACE_CORNER_TO_CENTER = 4;

	// bannerRef.scaleMode: which axes animate; from UNSCALED_BOTH on the image is drawn at its own size
	static final short SCALE_BOTH = 0;
	static final short SCALE_WIDTH = 2;
	static final short SCALE_HEIGHT = 3;
	static final short UNSCALED_BOTH = 4;
	static final short UNSCALED_WIDTH = 5;
	static final short UNSCALED_HEIGHT = 6;
	static final short UNSCALED_NONE = 7;

	static int growTicks = 120; // ticks needed to grow to full size

	void advance()
	{
		boolean skip = BaseButton.guard != 0;
		ticks++;
		switch (phase) {
		case 0: // growing
			x1 = (fullX * ticks) / growTicks;
			y1 = (fullY * ticks) / growTicks;
			if (x1 >= fullX) {
				phase = 1;// holding
				ticks = 0;
				x1 = fullX;
				y1 = fullY;
			}
			dirty = true;
			if (!skip) {
				break;
			}
		case 1: // holding
			if (bannerRef.holdTime > 0 && ticks > bannerRef.holdTime) {
				ticks = 0;
				phase = 2;// shrinking
			}
			if (!skip) {
				break;
			}
		case 2: // shrinking
			x1 = (fullX * (growTicks - ticks / 2f)) / growTicks;
			y1 = (fullY * (growTicks - ticks / 2f)) / growTicks;
			if (x1 < 3) {
				phase = 4;// done
				ticks = 0;
				x1 = 1;
				y1 = 1;
			}
			dirty = true;
			break;
		}
		if (bannerRef.scaleMode == SCALE_HEIGHT || bannerRef.scaleMode == UNSCALED_HEIGHT) // width stays full
			x1 = fullX;
		else if (bannerRef.scaleMode == SCALE_WIDTH || bannerRef.scaleMode == UNSCALED_WIDTH) // height stays full
			y1 = fullY;
		else if (bannerRef.scaleMode == UNSCALED_NONE) { // both stay full
			y1 = fullY;
			x1 = fullX;
		}
	}

	void paint(Graphics g, float w, float h)
	{
		boolean skip = BaseButton.guard != 0;
		dirty = false;
		if (phase >= 4) // done
			return;
		// state 0 centers the image, the other states put it at the right edge
		int state = bannerRef.state;
		if (state == PLACE_CENTER) {
			x2 = (w - x1) / 2f;
			if (skip)
				x2 = w - (int) x1;

		} else {
			x2 = w - (int) x1;
		}

		 if (state == PLACE_CENTER|| state == PLACE_RIGHT) {
			y2 = (h - y1) / 2f;
		 }  else if (bannerRef.state == PLACE_TOP_RIGHT)
			y2 = 0;
		else if (bannerRef.state == PLACE_BOTTOM_RIGHT)
			y2 = h - (int) y1;
		else if (state == PLACE_CORNER_TO_CENTER) {
			x2 = w - x1 / 2f - (x1 / fullX) * (w - x1) / 2f - x1 / 2f;
			y2 = h - y1 / 2f - (y1 / fullY) * (h - y1) / 2f - y1 / 2f;
		}

		// from scale mode 4 on the image keeps its own size
		if (bannerRef.scaleMode >= UNSCALED_BOTH) {
			g.drawImage(bannerRef.image, (int) x2, (int) y2, this);
			if (!skip)
				return;
		}
		g.drawImage(bannerRef.image, (int) x2, (int) y2, (int) x1, (int) y1, this);
	}

	public AnimatedImage(Banner b)
	{
		bannerRef = b;
		ticks = 0;
		fullX = bannerRef.image.getWidth(null);
		fullY = bannerRef.image.getHeight(null);
		if (bannerRef.link != null) {
			bgRegion = new Region(bannerRef.link,(short) 2, 0, 0, 0, 0);
		}
	}

	// Keeps receiving image updates until the animation is done
	public boolean imageUpdate(Image img, int flags, int x, int y, int w, int h)
	{
		if (phase >= 4) { // done
			return false;
		}
		dirty = true;
		return true;
	}

	Region getActiveRegion()
	{
		if (bgRegion != null && phase < 4 && x2 > 0) {
			bgRegion.setBounds((int) x2, (int) y2, (int) x1, (int) y1);
			return bgRegion;
		} else {
			return null;
		}
	}
}
