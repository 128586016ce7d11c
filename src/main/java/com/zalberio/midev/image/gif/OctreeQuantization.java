/*
 * Reduces an image's colours to a small palette with an octree, for writing as a GIF. Subclasses
 * supply pixel access through getPixel and setPixel; callers set width and height, then call
 * buildTree, fillPalette and mapColors in that order. buildTree inserts every visible,
 * non-transparent pixel and merges the deepest, least-used branch whenever the leaf count exceeds
 * the limit. fillPalette writes each leaf's average colour and stores its palette index in the
 * leaf, and mapColors walks the tree again to read those indices back.
 */
package com.zalberio.midev.image.gif;

import java.awt.Color;

public abstract class OctreeQuantization
{
	/**
	 * Supplies palette slot 0 when no transparent colour is given, so that entry is still filled.
	 */
	private static final Color DEFAULT_TRANSPARENT_COLOR = Color.CYAN;
	private static final byte  DEFAULT_TRANSPARENT_COLOR_RED = (byte)OctreeQuantization.DEFAULT_TRANSPARENT_COLOR.getRed();
	private static final byte  DEFAULT_TRANSPARENT_COLOR_GREEN = (byte)OctreeQuantization.DEFAULT_TRANSPARENT_COLOR.getGreen();
	private static final byte  DEFAULT_TRANSPARENT_COLOR_BLUE = (byte)OctreeQuantization.DEFAULT_TRANSPARENT_COLOR.getBlue();

	/**
	 * Deepest tree level; findChild at level L tests bit MAX_DEPTH - L of each channel, so level 0
	 * splits on the top bit.
	 */
	private static final int MAX_DEPTH = 7;

	/**
	 * One doubly linked list per level of nodes that have at least two children, which are the
	 * candidates for merging.
	 */
	private final OctNode m_reducibleNodes[] = new OctNode[8];
	/**
	 * m_leafLevel is the depth at which new nodes become leaves; it starts one past MAX_DEPTH and
	 * only moves up as the tree is reduced.
	 */
	private int m_leafLevel, m_numLeaf, m_width, m_height;
	private final int m_maxColors;
	private OctNode m_root;
	private final Color m_transparentColor;
	/**
	 * Channel bytes compared against each pixel, and written to palette slot 0.
	 */
	private final Byte  m_transparentColorRed;
	private final Byte  m_transparentColorGreen;
	private final Byte  m_transparentColorBlue;

	OctreeQuantization(int numColors, Color transparentColor)
	{
		m_maxColors = numColors;
		m_leafLevel = MAX_DEPTH + 1;

		if (transparentColor == null)
		{
			m_transparentColor = null;
			m_transparentColorRed = OctreeQuantization.DEFAULT_TRANSPARENT_COLOR_RED;
			m_transparentColorGreen = OctreeQuantization.DEFAULT_TRANSPARENT_COLOR_GREEN;
			m_transparentColorBlue = OctreeQuantization.DEFAULT_TRANSPARENT_COLOR_BLUE;
		}
		else
		{
			// Keeps only red, green and blue from the given colour, dropping its alpha.
			m_transparentColor = new Color(transparentColor.getRed(), transparentColor.getGreen(), transparentColor.getBlue());
			m_transparentColorRed = (byte)transparentColor.getRed();
			m_transparentColorGreen = (byte)transparentColor.getGreen();
			m_transparentColorBlue = (byte)transparentColor.getBlue();
		}
	}

	public int getWidth()
	{
		return m_width;
	}

	public void setWidth(int width)
	{
		m_width = width;
	}

	public int getHeight()
	{
		return m_height;
	}

	public void setHeight(int height)
	{
		m_height = height;
	}

	/**
	 * Adds the colour to the running sums of every node on its path, creating missing children on
	 * the way down, until it reaches a leaf or the leaf level.
	 */
	private void insertNode(OctNode node, OctColor color)
	{
		int level = node.getLevel();
		node.addColor(color);

		if (!node.isLeaf() && (level < m_leafLevel))
		{
			int childIndex = node.findChild(color);
			OctNode childNode = node.getChild(childIndex);
			if (childNode == null)
			{
				childNode = makeNode(level + 1);
				node.setChild(childIndex, childNode);
				node.incNumChild();
			}
			// A node becomes reducible once it has a second child; the mark keeps it from being
			// linked into the list twice.
			if (node.getNumChild() > 1 && !node.isMark())
			{
				makeReducible(node);
			}
			insertNode(childNode, color);
		}
	}

	/**
	 * Every leaf created here is counted, and buildTree compares that count against m_maxColors.
	 */
	private OctNode makeNode(int level)
	{
		boolean leaf = (level >= m_leafLevel);
		if (leaf)
		{
			m_numLeaf++;
		}
		return new OctNode(level, leaf);
	}

	/**
	 * Takes the node with the smallest pixel count from the deepest non-empty reducible list and
	 * unlinks it, so it can be marked again later.
	 */
	private OctNode getReducible()
	{
		OctNode fewestPixelCount = null;
		int newLevel;

		// The scan needs a non-empty list at or below m_leafLevel - 1; it relies on the tree
		// having split somewhere once the leaf count exceeds the limit.
		for (newLevel = m_leafLevel - 1; m_reducibleNodes[newLevel] == null; newLevel--)
			;

		OctNode nodep = m_reducibleNodes[newLevel];
		while (nodep != null)
		{
			if (fewestPixelCount == null)
			{
				fewestPixelCount = nodep;
			}
			else if (nodep.getCount() < fewestPixelCount.getCount())
			{
				fewestPixelCount = nodep;
			}
			nodep = nodep.getNext();
		}

		OctNode next = fewestPixelCount.getNext();
		OctNode prev = fewestPixelCount.getPrev();
		if (prev == null)
		{
			m_reducibleNodes[newLevel] = next;
			if (next != null)
			{
				next.setPrev(null);
			}
		}
		else
		{
			prev.setNext(next);
			if (next != null)
			{
				next.setPrev(prev);
			}
		}

		fewestPixelCount.setNext(null);
		fewestPixelCount.setPrev(null);
		fewestPixelCount.setMark(false);

		return fewestPixelCount;
	}

	/**
	 * Follows the colour's bits down to its leaf and returns that leaf's palette index, which
	 * fillPalette set. It returns -1 when the path reaches a child that is absent.
	 */
	private int quantizeColor(OctNode node, OctColor color)
	{
		int index;

		if (node.isLeaf() || node.getLevel() == m_leafLevel)
		{
			index = node.getIndex();
		}
		else
		{
			int childIndex = node.findChild(color);
			OctNode childNode = node.getChild(childIndex);
			if (childNode == null)
			{
				index = -1;
			}
			else
			{
				index = quantizeColor(childNode, color);
			}
		}
		return index;
	}

	/**
	 * Frees a whole subtree and drops the leaf count by one for each leaf removed.
	 */
	private void deleteNode(OctNode node)
	{
		if (node != null)
		{
			if (!node.isLeaf())
			{
				for (int i = 0; i < 8; i++)
				{
					OctNode childNode = node.getChild(i);
					if (childNode != null)
					{
						deleteNode(childNode);
						node.setChild(i, null);
						node.decNumChild();
					}
				}
			}
			else
			{
				m_numLeaf--;
			}
		}
	}

	private void makeReducible(OctNode node)
	{
		int level = node.getLevel();
		OctNode head = m_reducibleNodes[level];
		node.setNext(head);

		if (head != null)
		{
			head.setPrev(node);
		}
		m_reducibleNodes[level] = node;
		node.setMark(true);
	}

	/**
	 * Turns the chosen node into a single leaf that holds the merged sums of all its pixels. For
	 * example, a node with three leaf children goes from 3 leaves to 1.
	 */
	private void reduceTree()
	{
		OctNode node = getReducible();

		for (int i = 0; i < 8; i++)
		{
			OctNode child = node.getChild(i);
			if (child != null)
			{
				deleteNode(child);
				node.setChild(i, null);
				node.decNumChild();
			}
		}
		node.setLeaf(true);
		m_numLeaf++;

		// Raises the leaf level so later pixels stop at this depth. A merge at level 5 makes
		// level-6 nodes leaves from then on.
		if (node.getLevel() < m_leafLevel - 1)
		{
			m_leafLevel = node.getLevel() + 1;
		}
	}

	void buildTree()
	{
		m_root = makeNode(0);
		OctColor color = new OctColor();

		final int len = m_width * m_height;
		for (int i = 0; i < len; i++)
		{
			color = getPixel(i, color);

			// A negative alpha byte means the unsigned alpha is 128 or more. When no transparent
			// colour is set, every such pixel is inserted.
			if (color.getAlpha() < 0 && //semi visible pixel
				(m_transparentColor == null || //no transparent color defined
				(color.getRed() != m_transparentColorRed || //color is not transparent
				 color.getGreen() != m_transparentColorGreen || 
				 color.getBlue() != m_transparentColorBlue)))
			{
				insertNode(m_root, color);

				if (m_numLeaf > m_maxColors)
				{
					reduceTree();
				}
			}
		}
	}

	/**
	 * The palette array must hold 3 bytes per leaf plus 3 for slot 0. The return value is the
	 * number of entries used, slot 0 included.
	 */
	int fillPalette(byte palette[])
	{
		palette[0] = m_transparentColorRed;
		palette[1] = m_transparentColorGreen;
		palette[2] = m_transparentColorBlue;
		return fillPalette(m_root, 1, palette, new OctColor());
	}

	private int fillPalette(OctNode node, int paletteIndex, byte palette[], OctColor tmpColor)
	{
		if (node != null)
		{
			// Nodes at the leaf level are treated as leaves even when their flag is clear, which
			// matches quantizeColor.
			if (node.isLeaf() || node.getLevel() == m_leafLevel)
			{
				tmpColor = node.getColor(tmpColor);

				int curIndex = 3 * paletteIndex;
				palette[curIndex] = tmpColor.getRed();
				palette[curIndex + 1] = tmpColor.getGreen();
				palette[curIndex + 2] = tmpColor.getBlue();

				node.setIndex(paletteIndex);
				paletteIndex++;
			}
			else
			{
				for (int i = 0; i < 8; i++)
				{
					// Visiting children in order 0 to 7 numbers the leaves from 1 upward without
					// gaps.
					paletteIndex = fillPalette(node.getChild(i), paletteIndex, palette, tmpColor);
				}
			}
		}
		return paletteIndex;
	}

	/**
	 * Must run after fillPalette, because quantizeColor reads the indices that fillPalette stores.
	 */
	void mapColors()
	{
		OctColor color = new OctColor();
		byte quantizedColor;
		final int len = m_width * m_height;

		for (int i = 0; i < len; i++)
		{
			color = getPixel(i, color);

			// This always compares against the stored channel bytes, which hold the default colour
			// when no transparent colour was given. Matching or mostly transparent pixels get
			// index 0.
			if (color.getAlpha() < 0 && //semi visible pixel
				(color.getRed() != m_transparentColorRed || //color is not transparent
				color.getGreen() != m_transparentColorGreen || 
				color.getBlue() != m_transparentColorBlue))
			{
				quantizedColor = (byte)quantizeColor(m_root, color);
			}
			else
			{
				quantizedColor = 0;
			}
			setPixel(i, quantizedColor);
		}
	}

	protected abstract OctColor getPixel(int idx, OctColor tmpColor);
	protected abstract void setPixel(int idx, byte color);

	/**
	 * Mutable holder that getPixel refills for each pixel, so no object is allocated per pixel.
	 */
	protected final static class OctColor
	{
		private byte m_alpha, m_red, m_green, m_blue;

		public byte getAlpha()
		{
			return m_alpha;
		}

		public void setAlpha(byte alpha)
		{
			m_alpha = alpha;
		}

		public byte getBlue()
		{
			return m_blue;
		}

		public byte getRed()
		{
			return m_red;
		}

		public byte getGreen()
		{
			return m_green;
		}

		public void setBlue(byte blue)
		{
			m_blue = blue;
		}

		public void setRed(byte red)
		{
			m_red = red;
		}

		public void setGreen(byte green)
		{
			m_green = green;
		}
	}

	private final static class OctNode
	{
		private final OctNode m_child[] = new OctNode[8];
		private final int m_level;
		private boolean m_leafFlag, m_markFlag;
		private int m_count;
		private int m_sumRed, m_sumGreen, m_sumBlue;
		private int m_index, m_children;
		private OctNode m_next, m_prev;

		OctNode(int nodeLevel, boolean leaf)
		{
			m_level = nodeLevel;
			m_leafFlag = leaf;
			m_markFlag = false;
		}

		boolean isLeaf()
		{
			return m_leafFlag;
		}

		boolean isMark()
		{
			return m_markFlag;
		}

		public int getCount()
		{
			return m_count;
		}

		public int getIndex()
		{
			return m_index;
		}

		public int getLevel()
		{
			return m_level;
		}

		/**
		 * Packs red, green and blue bits into a child index from 0 to 7. For example, at level 0,
		 * red 0x80, green 0x00 and blue 0xFF give 4|0|1 = 5.
		 */
		int findChild(OctColor color)
		{
			int index = MAX_DEPTH - m_level;
			return (testBit(color.getRed(), index) << 2) |
				(testBit(color.getGreen(), index) << 1) |
				testBit(color.getBlue(), index);
		}

		private int testBit(byte val, int index)
		{
			return ((val & (1 << index)) > index) ? 1 : 0;
		}

		OctNode getChild(int i)
		{
			return m_child[i];
		}

		public OctNode getNext()
		{
			return m_next;
		}

		OctNode getPrev()
		{
			return m_prev;
		}

		int getNumChild()
		{
			return m_children;
		}

		void addColor(OctColor color)
		{
			m_sumRed += color.getRed();
			m_sumGreen += color.getGreen();
			m_sumBlue += color.getBlue();
			m_count++;
		}

		/**
		 * Divides the sums by the pixel count, so m_count must be non-zero. Every node reached by
		 * insertNode has at least one pixel.
		 */
		public OctColor getColor(OctColor color)
		{
			if (color == null)
				color = new OctColor();

			color.setRed((byte)(m_sumRed / m_count));
			color.setGreen((byte)(m_sumGreen / m_count));
			color.setBlue((byte)(m_sumBlue / m_count));

			return color;
		}

		void decNumChild()
		{
			m_children--;
		}

		void incNumChild()
		{
			m_children++;
		}

		void setChild(int i, OctNode child)
		{
			m_child[i] = child;
		}

		public void setIndex(int i)
		{
			m_index = i;
		}

		void setLeaf(boolean flag)
		{
			m_leafFlag = flag;
		}

		void setMark(boolean flag)
		{
			m_markFlag = flag;
		}

		public void setNext(OctNode next)
		{
			m_next = next;
		}

		void setPrev(OctNode prev)
		{
			m_prev = prev;
		}
	}
}
