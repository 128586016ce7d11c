package com.zalberio.midev.dp.shape;

import com.zalberio.midev.dp.index.quadtree.IQuadTreeHelper;
import com.zalberio.midev.dp.index.quadtree.IQuadTreeNode;
import com.zalberio.midev.dp.index.quadtree.QuadTree;
import com.zalberio.midev.dp.index.quadtree.RamBasedHelper;
import com.zalberio.midev.dp.shape.shp.ShapeGeometry;
import com.zalberio.midev.dp.shape.shp.ShapeReader;
import com.zalberio.midev.util.DoubleRect;

/**
 * Utilities for working with quadtree indexes.
 */
final class QuadTreeUtilities
{
	/**
	 * Each half spans 55% of the split axis, so the halves overlap by 10% and envelopes near the
	 * midline still fit in one of them. For a width of 0..100 the halves are 0..55 and 45..100.
	 */
	private static final double SPLIT_RATIO = 0.55;
	private static final double DOUBLE_TOLERANCE = 1e-7;

	private QuadTreeUtilities()
	{
	}

	/**
	 * Builds a tree for a .shp dataset.
	 * @param shapeReader the ShapeReader for the source data
	 * @param numValues the number of values to be added to the tree.
	 * Setting this to an intelligent value for the source data will limit the depth of the tree
	 * @return a tree representing the given data, never null
	 */
	static QuadTree<Integer> buildTree(final ShapeReader shapeReader, final int numValues)
	{
		final DoubleRect rootBounds = shapeReader.getHeader().getBounds().asDoubleRect();
		// Widen the root slightly so geometries lying on the header bounds still pass the
		// containment check in insert.
		rootBounds.expand(DOUBLE_TOLERANCE, DOUBLE_TOLERANCE);
		// The tree is built with bounds kept on each value so optimizeTree can recompute node
		// bounds. It is then converted to plain Integer values.
		final IQuadTreeHelper<IntegerWithBounds> helper = new RamBasedHelper(rootBounds, calculateMaxDepth(numValues));
		final QuadTree<IntegerWithBounds> quadTree = new QuadTree(helper);
		
		for(final ShapeGeometry shapeGeometry : shapeReader)
		{
			// Null or empty geometries are not indexed.
			if (shapeGeometry != null && shapeGeometry.getGeometry() != null) {
				final DoubleRect bounds = shapeGeometry.getGeometry().getEnvelope().asDoubleRect(); 
				insert(helper, new IntegerWithBounds(shapeGeometry.getID() - 1,
					bounds), bounds); // id is 1 based
			}
		}

		// Optimize before converting, because the converted tree copies the shrunken node bounds.
		optimizeTree(quadTree.getRootNode());
		return convert(helper);
	}

	static <E> void insert(final IQuadTreeHelper<E> helper, final E object,
		final DoubleRect envelope)
	{
		final IQuadTreeNode<E> rootNode = helper.getRootNode();
		// The root bounds come from the file header, so an envelope outside them is rejected.
		if (!rootNode.getBounds().contains(envelope))
		{
			throw new IllegalStateException("Bounds of inserted value " +
				envelope.toString() + " not contained in tree " +
				rootNode.getBounds());
		}
		insert(rootNode, helper, object, envelope, 0);
	}

	private static <E> void insert(final IQuadTreeNode<E> node,
		final IQuadTreeHelper<E> helper, final E object, final DoubleRect envelope,
		final int depth)
	{
		// first check if we can/should insert into a child node
		if (depth < helper.getMaxDepth() && node.getChildCount() != 0) // quick bypass if no children
		{
			for (int n = 0; n < node.getChildCount(); n++)
			{
				final IQuadTreeNode<E> child = node.getChild(n);
				if (child.getBounds().contains(envelope))
				{
					// insert into child
					insert(child, helper, object, envelope, depth + 1);
					return;
				}
			}
		}

		// if not, check if we will ever be able to (if we do not yet have a
		// valid child)
		if (depth < helper.getMaxDepth() && node.getChildCount() < 4)
		{
			DoubleRect[] halves = splitBounds(node.getBounds());
			final DoubleRect half1 = halves[0];
			final DoubleRect half2 = halves[1];

			halves = splitBounds(half1);
			final DoubleRect quad1 = halves[0];
			final DoubleRect quad2 = halves[1];
			halves = splitBounds(half2);
			final DoubleRect quad3 = halves[0];
			final DoubleRect quad4 = halves[1];

			IQuadTreeNode<E> subnode = null;

			if (quad1.contains(envelope))
			{
				subnode = helper.createNode();
				subnode.setBounds(quad1);
			}
			else if (quad2.contains(envelope))
			{
				subnode = helper.createNode();
				subnode.setBounds(quad2);
			}
			else if (quad3.contains(envelope))
			{
				subnode = helper.createNode();
				subnode.setBounds(quad3);
			}
			else if (quad4.contains(envelope))
			{
				subnode = helper.createNode();
				subnode.setBounds(quad4);
			}

			if (subnode != null)
			{
				// we can insert into a child
				node.addChild(subnode);
				insert(subnode, helper, object, envelope, depth + 1);
				return;
			}
		}

		// if we get here, then it's me or nothing
		node.addValue(object);
	}

	private static DoubleRect[] splitBounds(final DoubleRect bounds)
	{
		final DoubleRect[] ret = new DoubleRect[2];

		// split in east/west direction (vertical)?
		if (bounds.getMaxX() - bounds.getMinX() > bounds.getMaxY() -
			bounds.getMinY())
		{
			double calc = bounds.getMaxX() - bounds.getMinX();
			calc = bounds.getMinX() + (SPLIT_RATIO * calc);
			ret[0] = new DoubleRect(bounds.getMinX(), bounds.getMinY(),
				calc, bounds.getMaxY());

			calc = bounds.getMaxX() - bounds.getMinX();
			calc = bounds.getMaxX() - (SPLIT_RATIO * calc);
			ret[1] = new DoubleRect(calc, bounds.getMinY(), bounds.getMaxX(),
				bounds.getMaxY());
		}
		else
		{
			// split in north/south direction (horizontal)
			double calc = bounds.getMaxY() - bounds.getMinY();
			calc = bounds.getMinY() + (SPLIT_RATIO * calc);
			ret[0] = new DoubleRect(bounds.getMinX(), bounds.getMinY(),
				bounds.getMaxX(), calc);

			calc = bounds.getMaxY() - bounds.getMinY();
			calc = bounds.getMaxY() - (SPLIT_RATIO * calc);
			ret[1] = new DoubleRect(bounds.getMinX(), calc, bounds.getMaxX(),
				bounds.getMaxY());
		}
		return ret;
	}

	private static int calculateMaxDepth(final int numValues)
	{
		// depth is floor(log2(numValues / 4)) + 1, and never less than 0
		
		return (int)Math.max(-1, Math.floor(Math.log(numValues / 4) / Math.log(2))) + 1;
	}
	
	/**
	 * Post-order, so each child is already optimized before its parent decides whether to collapse
	 * it.
	 */
	private static void optimizeTree(final IQuadTreeNode<IntegerWithBounds> node)
	{
		for (int n = 0; n < node.getChildCount(); n++)
		{
			optimizeTree(node.getChild(n));
		}

		// A node with no values and a single child takes over that child's bounds, children and
		// values. This removes one level from the path.
		if (node.getChildCount() == 1 && node.getValueCount() == 0)
		{
			// remove this unneeded node
			final IQuadTreeNode<IntegerWithBounds> child = node.getChild(0);
			node.clearChildren();
			node.clearValues();
			node.setBounds(child.getBounds());
			for (int n = 0; n < child.getChildCount(); n++)
			{
				final IQuadTreeNode<IntegerWithBounds> grandchild = child.getChild(n);
				node.addChild(grandchild);
			}
			for (int n = 0; n < child.getValueCount(); n++)
			{
				node.addValue(child.getValue(n));
			}
		}
		else
		{
			final DoubleRect collapsedBounds = new DoubleRect();
			collapsedBounds.initBounds();

			for (int n = 0; n < node.getValueCount(); n++)
			{
				collapsedBounds.merge(node.getValue(n).getBounds());
			}
			for (int n = 0; n < node.getChildCount(); n++)
			{
				collapsedBounds.merge(node.getChild(n).getBounds());
			}
			// Node bounds shrink to the union of its values and children. This is why the values
			// keep their envelopes.
			node.setBounds(collapsedBounds);

			// collapse children if unnecessary:
			// if no child has children of its own and this node and its children
			// hold fewer than 16 values in total, pull the values up into this node
			boolean canCollapse = true;
			int count = node.getValueCount();
			for (int n = 0; n < node.getChildCount(); n++)
			{
				final IQuadTreeNode<IntegerWithBounds> child = node.getChild(n);
				if (child.getChildCount() != 0)
				{
					canCollapse = false;
					break;
				}
				count += child.getValueCount();
			}

			// Only leaf children are merged, so the tree shape below stays valid.
			if (canCollapse && count < 16)
			{
				for (int n = 0; n < node.getChildCount(); n++)
				{
					final IQuadTreeNode<IntegerWithBounds> child = node.getChild(n);
					for (int i = 0; i < child.getValueCount(); i++)
					{
						node.addValue(child.getValue(i));
					}
				}
				// Values have been copied up before the children are dropped.
				node.clearChildren();
			}
		}
	}

	// converter:
	
	private static QuadTree<Integer> convert(final IQuadTreeHelper<IntegerWithBounds> tree)
	{
		// The new tree keeps the optimized root bounds and the same maximum depth.
		final RamBasedHelper<Integer> helper = new RamBasedHelper(tree.getRootNode().getBounds(), tree.getMaxDepth());
		convert(tree.getRootNode(), helper.getRootNode(), helper);
		return new QuadTree(helper);
	}
	
	private static void convert(final IQuadTreeNode<IntegerWithBounds> originalNode,
		final IQuadTreeNode<Integer> newNode, final IQuadTreeHelper<Integer> helper)
	{
		newNode.setBounds(originalNode.getBounds());
		for (int n = 0; n < originalNode.getValueCount(); n++)
		{
			// Only the zero-based index is kept. Queries then rely on node bounds alone.
			newNode.addValue(originalNode.getValue(n).getValue());
		}
		for (int n = 0; n < originalNode.getChildCount(); n++)
		{
			final IQuadTreeNode<IntegerWithBounds> originalChild = originalNode.getChild(n);
			final IQuadTreeNode<Integer> newChild = helper.createNode();
			newNode.addChild(newChild);
			convert(originalChild, newChild, helper);
		}
	}
	
	// helper class:
	private static class IntegerWithBounds
	{
		private final int m_value;
		private final DoubleRect m_bounds;

		private IntegerWithBounds(final int value, final DoubleRect bounds)
		{
			m_value = value;
			m_bounds = bounds;
		}

		public int getValue()
		{
			return m_value;
		}

		public DoubleRect getBounds()
		{
			return m_bounds;
		}
	}
}
