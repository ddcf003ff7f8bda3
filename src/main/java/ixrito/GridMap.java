package ixrito;

import org.pmw.tinylog.Logger;

/** 2D grid. */
class GridMap
{
	/**
	 * Indexed as [x][y], so the first dimension is width.
	 */
	private final float[][] grid;

	// cache size values
	private final int width;

	private final int height;
	
	private int blurMaxX;
	
	private int blurMaxY;
	
	private int blurMinX;
	
	private int blurMinY;
	
	GridMap(int sizex, int sizey)
	{
		width = sizex;
		height = sizey;
		Logger.debug("Making map with size "+width+"*"+height+".");

		grid = new float[width][height];
	}

	/** Returns map value at specified location. */
	float getValue(int cellX, int cellY)
	{
		int x = cellX;
		int y = cellY;
		// Clip positions instead of returning random value if location out of bounds.
		if (x < 0) x = 0;
		if (y < 0) y = 0;
		if (x >= width) x = width-1;
		if (y >= height) y = height-1;
		return grid[x][y];
	}
	
	void setValue(int cellX, int cellY, float value)
	{
		int x = cellX;
		int y = cellY;
		// Out-of-range writes are dropped without notice. addValue outside the map reads a clamped
		// cell and then discards the sum.
		if (x < 0) return;
		if (y < 0) return;
		if (x >= width) return;
		if (y >= height) return;
		grid[x][y] = value;
	}
	
	void addValue(int x, int y, float add)
	{
		setValue(x, y, getValue(x, y)+add);
	}


	int getHeight()
	{
		return height;
	}

	int getWidth()
	{
		return width;
	}

	/** Return x position that has the largest blurred value in the map. */
	int getBlurMaxX()
	{
		return blurMaxX;
	}
	
	/** Return y position that has the largest blurred value in the map. */
	int getBlurMaxY()
	{
		return blurMaxY;
	}
	
	/** Return x position that has the smallest blurred value in the map. */
	int getBlurMinX()
	{
		return blurMinX;
	}
	
	/** Return y position that has the smallest blurred value in the map. */
	int getBlurMinY()
	{
		return blurMinY;
	}
	
	void blur(float decay)
	{
		// Ties keep the first cell found in x-then-y order, because the comparisons are strict.
		float maxValue = -Float.MAX_VALUE;
		float minValue = Float.MAX_VALUE;
		for (int x = 0; x < width; ++x)
		{
			for (int y = 0; y < height; ++y)
			{		
				// Blurs in place. The x-1 and y-1 neighbors already hold this pass's value, so the
				// result depends on scan order.
				grid[x][y] =(grid[x][y]+ getValue(x-1, y)
						+ getValue(x+1, y) + getValue(x, y-1) + getValue(x, y+1))/5.f;
				// Decay scales every cell each pass. Example: 0.9 shrinks a lone value by 10% on
				// top of the averaging.
				grid[x][y] *= decay;
				if (grid[x][y] > maxValue)
				{
					maxValue = grid[x][y];
					blurMaxX = x;
					blurMaxY = y;
				}
				if (grid[x][y] < minValue)
				{
					minValue = grid[x][y];
					blurMinX = x;
					blurMinY = y;
				}
			}
		}
	}
}
