/*
 * Plain serializable data for a click-read book: a list of pages, each with a title and segments
 * whose rectangles are in source-image units and which carry text and an order.
 */
package com.valnoto.yyb.book.clickread;

import java.io.Serializable;
import java.util.ArrayList;

public class ClickRead implements Serializable{
	public String mBaseFilePath;
	public String mMp3Name;
	public ArrayList<ReadPage> mPages;
	
	public static class ReadPage implements Serializable {
		public ArrayList<ReadSegment> segments;
		public String title;
	}
	public static class ReadSegment implements Comparable, Serializable {
		public boolean showHint;
		public float top;
		public float left;
		public float right;
		public float bottom;
		public String text;
		public int order;
		public int index;
		public float offsetX;
		public float offsetY;
		
		/**
		 * Yields 1, 0 or -1 as this order is above, equal to or below the other's, and a null
		 * other also gives -1. Like equals and hashCode, only order counts, so segments with the
		 * same order are equal whatever their bounds or text.
		 */
		public int compareOrder(ReadSegment other) {
			int res = -1;
			if(other != null) {
				if(this.order > other.order) {
					res = 1;
				} else if(this.order >= other.order) {
					res = 0;
				}
			}
			return res;
		}
		@Override
		public int compareTo(Object another) {
			return compareOrder((ReadSegment) another);
		}

		@Override
		public boolean equals(Object o) {
			if(o instanceof ReadSegment) {
				if(this.order == ((ReadSegment) o).order) {
					return true;
				}
			}
			return false;
		}
		@Override
		public int hashCode() {
			return order;
		}
	}
}
