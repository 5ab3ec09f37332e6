/*
 * Keeps the tree level order for a list of column names: m_priority[i] is the level of column i,
 * and it starts as the identity. setPriority moves one column to a new level and shifts the
 * columns between the old and new levels by one. For valid arguments this keeps the priorities a
 * permutation of 0..n-1. getColumnName, getIndex and getRangeArray find the column at a given
 * level by linear search. Invalid arguments print to stderr and return -1 or null, or change
 * nothing. Range arrays are stored per column, and the weight column is kept as a name.
 */
package com.ibm.research.fanlensbrowser.util;

import com.ibm.research.vistools.data.table.impl.EntityTable;

public class TreeConfiguration {
	/**
	 * Indexed by column position; holds that column's level.
	 */
	private int[] m_priority = null;
	private String[] m_column = null;
	/**
	 * One range array per column, null until set.
	 */
	private double[][] m_range_array = null;
	private String m_weight = null;
	
	public TreeConfiguration( EntityTable table ){
		m_column = table.getColumnNames();
		int length = m_column.length;
		m_priority = new int[ length ];
		for( int i=0; i<length; ++i )
			m_priority[ i ] = i;
		m_range_array = new double[ length ][];
	}
	
	public TreeConfiguration( String[] columnName ){
		m_column = columnName;
		int length = m_column.length;
		m_priority = new int[ length ];
		for( int i=0; i<length; ++i )
			m_priority[ i ] = i;
		m_range_array = new double[ length ][];
	}
	
	/**
	 * Returns -1 for an unknown column name.
	 */
	public int getPriority( String column ){
		int priority = -1;
		int length = m_column.length;
		for( int i=0; i<length; ++i ){
			if( m_column[ i ].equals( column ) ){
				priority = m_priority[ i ];
				break;
			}
		}
		return priority;
	}
	
	/**
	 * The argument is a column index, not a priority.
	 */
	public int getPriority( int index ){
		int length = m_priority.length;
		if( ( index < 0 ) || ( index >= length ) ){
			System.err.println( "Invalid Index!" );
			return -1;
		}
		return m_priority[ index ];
	}

	public void setPriority( String column, int new_priority ){
		int length = m_column.length;
		int prev_priority = -1;
		int index = -1;
		if( new_priority < 0 || new_priority >= length ){
			System.err.println( "Invalid Priority!" );
			return;
		}
		for( int i=0; i<length; ++i ){
			if( m_column[ i ].equals( column ) ){
				prev_priority = m_priority[ i ];
				m_priority[ i ] = new_priority;
				index = i;
				break;
			}
		}
		// An unknown column leaves prev_priority at -1, which can never equal a validated
		// new_priority, so control reaches the name check.
		if( prev_priority == new_priority ) return;
		if( index < 0 ){
			System.err.println( "Invalid Column Name!" );
			return;
		}
		// Example with priorities [0,1,2,3]: moving column 3 to level 1 shifts levels 1–2 up,
		// giving [0,2,3,1]; moving column 0 to level 2 instead shifts levels 1–2 down, giving
		// [2,0,1,3].
		for( int i=0; i<length; ++i ){
			if( i != index ){
				if( new_priority < prev_priority ){
					if( m_priority[ i ] < prev_priority && m_priority[ i ] >= new_priority )
						m_priority[ i ] += 1;
				}else{
					if( m_priority[ i ] > prev_priority && m_priority[ i ] <= new_priority )
						m_priority[ i ] -= 1;
				}
			}
		}
	}
	
	public void setPriority( int index, int new_priority ){
		int length = m_column.length;
		if( new_priority < 0 || new_priority >= length ){
			System.err.println( "Invalid Priority!" );
			return;
		}
		if( index < 0 || index >= length ){
			System.err.println( "Invalid Index!" );
			return;
		}
		int prev_priority = m_priority[ index ];
		m_priority[ index ] = new_priority;
		for( int i=0; i<length; ++i ){
			if( i != index ){
				// Same shifting as the name-based setPriority, but without the early return when
				// the level is unchanged. In that case nothing falls in the shift range anyway.
				if( new_priority < prev_priority ){
					if( m_priority[ i ] < prev_priority && m_priority[ i ] >= new_priority )
						m_priority[ i ] += 1;
				}else{
					if( m_priority[ i ] > prev_priority && m_priority[ i ] <= new_priority )
						m_priority[ i ] -= 1;
				}
			}
		}
	}
	
	public int getColumnCount(){
		return m_column.length;
	}
	
	/**
	 * Returns the column whose priority equals the argument.
	 */
	public String getColumnName( int priority ){
		int length = m_column.length;
		if( priority < 0 || priority >= length ){
			System.err.println( "Invalid Priority!" );
			return null;
		}
		for( int i=0; i<length; ++i )
			if( m_priority[ i ] == priority )
				return m_column[ i ];
		
		return null;
	}
	
	public void setRangeArray( int index, double[] rangeArray ){
		int length = m_column.length;
		if( index < 0 || index >= length ){
			System.err.println( "Invalid Index!" );
			return;
		}
		m_range_array[ index ] = rangeArray;
	}
	
	/**
	 * An unknown column name is ignored without a message.
	 */
	public void setRangeArray( String columnName, double[] rangeArray ){
		int length = m_column.length;
		for( int i=0; i<length; ++i ){
			if( m_column[ i ].equals( columnName ) ){
				setRangeArray( i, rangeArray );
				break;
			}
		}
	}
	
	/**
	 * Looks up the range array of the column at the given level, not at the given index.
	 */
	public double[] getRangeArray( int priority ){
		int length = m_column.length;
		if( priority < 0 || priority >= length ){
			System.err.println( "Invalid Priority!" );
			return null;
		}
		for( int i=0; i<length; ++i )
			if( m_priority[ i ] == priority )
				return m_range_array[ i ];
		
		return null;
	}
	
	public int getIndex( int priority ){
		int length = m_column.length;
		if( priority < 0 || priority >= length ){
			System.err.println( "Invalid Priority!" );
			return -1;
		}
		for( int i=0; i<length; ++i )
			if( m_priority[ i ] == priority )
				return i;
		
		return -1;
	}
	
	public void setWeightColumn( String weight ){
		this.m_weight = weight;
	}
	
	public String getWeightColumn(){
		return m_weight;
	}
}
