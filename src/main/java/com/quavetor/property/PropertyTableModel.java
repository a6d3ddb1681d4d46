package com.quavetor.property;

import java.lang.reflect.Method;
import java.util.Locale;

import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.table.AbstractTableModel;

/**
 * A generic TableModel that binds ListModel rows to table columns using reflection-based property access. Each column
 * is represented by a property name, and cell values are retrieved/set by invoking the corresponding getter/setter on
 * row objects.
 * 
 * @param <E>
 *        the type of row objects
 */
public class PropertyTableModel<E> extends AbstractTableModel
{
	private static final long serialVersionUID = 1L;
	
	private ListModel<E> mRowModel;
	private ListModel<String> mColumnModel;
	private ListDataListener mRowListener;
	private ListDataListener mColumnListener;

	/**
	 * Creates a new PropertyTableModel with the specified row and column models.
	 * 
	 * @param rowModel
	 *        the model containing the row objects (can be null)
	 * @param columnModel
	 *        the model containing the column property names (can be null)
	 */
	public PropertyTableModel( ListModel<E> rowModel, ListModel<String> columnModel )
	{
		mRowModel = rowModel;
		mColumnModel = columnModel;
		
		// Create listeners to propagate changes
		mRowListener = new ListDataListener()
		{
			@Override
			public void intervalAdded( ListDataEvent e )
			{
				// ListDataEvent indexes are inclusive, like table row events, so list positions
				// map one-to-one to table rows.
				fireTableRowsInserted( e.getIndex0(), e.getIndex1() );
			}

			@Override
			public void intervalRemoved( ListDataEvent e )
			{
				fireTableRowsDeleted( e.getIndex0(), e.getIndex1() );
			}

			@Override
			public void contentsChanged( ListDataEvent e )
			{
				// A -1..-1 interval carries no row range, so the whole table is refreshed instead
				// of passing negative indexes on.
				if ( e.getIndex0() == -1 && e.getIndex1() == -1 )
					fireTableDataChanged();
				else
					fireTableRowsUpdated( e.getIndex0(), e.getIndex1() );
			}
		};
		
		// Any change to the column list can change column count, order or names, so a structure
		// change is fired and listening tables rebuild their columns.
		mColumnListener = new ListDataListener()
		{
			@Override
			public void intervalAdded( ListDataEvent e )
			{
				fireTableStructureChanged();
			}

			@Override
			public void intervalRemoved( ListDataEvent e )
			{
				fireTableStructureChanged();
			}

			@Override
			public void contentsChanged( ListDataEvent e )
			{
				fireTableStructureChanged();
			}
		};
		
		// Register listeners
		if ( rowModel != null )
			rowModel.addListDataListener( mRowListener );
		
		if ( columnModel != null )
			columnModel.addListDataListener( mColumnListener );
	}

	/**
	 * Sets the row model.
	 * 
	 * @param rowModel
	 *        the model containing the row objects
	 */
	public void setRowModel( ListModel<E> rowModel )
	{
		// Remove listener from old model
		if ( mRowModel != null )
			mRowModel.removeListDataListener( mRowListener );
		
		// The same listener instance moves to the new list. Removing it first stops the detached
		// list from firing into this table.
		mRowModel = rowModel;
		
		// Add listener to new model
		if ( rowModel != null )
			rowModel.addListDataListener( mRowListener );
		
		// Only rows changed, so a data change is enough and the column layout is kept.
		fireTableDataChanged();
	}

	/**
	 * Sets the column model.
	 * 
	 * @param columnModel
	 *        the model containing the column property names
	 */
	public void setColumnModel( ListModel<String> columnModel )
	{
		// Remove listener from old model
		if ( mColumnModel != null )
			mColumnModel.removeListDataListener( mColumnListener );
		
		mColumnModel = columnModel;
		
		// Add listener to new model
		if ( columnModel != null )
			columnModel.addListDataListener( mColumnListener );
		
		// A new column list needs a structure change so headers and column count are re-read.
		fireTableStructureChanged();
	}

	/**
	 * Returns the row model.
	 * 
	 * @return the row model
	 */
	public ListModel<E> getRowModel()
	{
		return mRowModel;
	}

	/**
	 * Returns the column model.
	 * 
	 * @return the column model
	 */
	public ListModel<String> getColumnModel()
	{
		return mColumnModel;
	}

	@Override
	public int getRowCount()
	{
		return mRowModel != null ? mRowModel.getSize() : 0;
	}

	@Override
	public int getColumnCount()
	{
		return mColumnModel != null ? mColumnModel.getSize() : 0;
	}

	@Override
	public String getColumnName( int columnIndex )
	{
		// With no model or an index out of range, this returns a placeholder header instead of
		// throwing.
		if ( mColumnModel == null || columnIndex < 0 || columnIndex >= mColumnModel.getSize() )
			return "Column " + columnIndex;

		String propertyName = mColumnModel.getElementAt( columnIndex );
		
		// Format property name for display (capitalize and add spaces)
		return formatColumnName( propertyName );
	}

	/**
	 * Formats a property name for display as a column header.
	 * This method handles both simple property names and nested property paths.
	 * 
	 * @param propertyName the property name to format (can be nested like "device.name")
	 * @return the formatted column name
	 */
	private String formatColumnName( String propertyName )
	{
		if ( propertyName == null || propertyName.isEmpty() )
			return "";

		// For nested property names, use the last part of the path for display
		String displayName = propertyName;
		// Only the last path segment is shown, so "device.sampleRate" becomes "Sample Rate". Two
		// columns ending in the same segment get the same header.
		if ( propertyName.contains( "." ) )
		{
			String[] parts = propertyName.split( "\\." );
			displayName = parts[parts.length - 1];
		}

		// Simple camelCase to Title Case conversion
		StringBuilder result = new StringBuilder();
		boolean first = true;
		
		// A space goes before every uppercase letter except the first, so "txID" becomes "Tx I D".
		for ( char c : displayName.toCharArray() )
		{
			// Add space before uppercase letters (except first character)
			if ( Character.isUpperCase( c ) && !first )
				result.append( ' ' );
			
			// Add the character (capitalize first character)
			if ( first )
			{
				result.append( Character.toUpperCase( c ) );
				first = false;
			}
			else
			{
				result.append( c );
			}
		}
		
		return result.toString();
	}

	/**
	 * The type comes from the first non-null cell and costs one reflective read per row until one
	 * is found. An error placeholder makes the column String. An empty table gives Object.
	 */
	@Override
	public Class<?> getColumnClass( int columnIndex )
	{
		// Try to determine column class from first non-null value
		for ( int row = 0; row < getRowCount(); row++ )
		{
			Object value = getValueAt( row, columnIndex );
			if ( value != null )
				return value.getClass();
		}
		
		// Default to Object if we can't determine the type
		return Object.class;
	}

	@Override
	public boolean isCellEditable( int rowIndex, int columnIndex )
	{
		if ( mRowModel == null || mColumnModel == null )
			return false;

		if ( rowIndex < 0 || rowIndex >= mRowModel.getSize() ||
		     columnIndex < 0 || columnIndex >= mColumnModel.getSize() )
			return false;

		Object rowObject = mRowModel.getElementAt( rowIndex );
		String propertyName = mColumnModel.getElementAt( columnIndex );
		
		if ( rowObject == null || propertyName == null )
			return false;

		// Editable if a suitable setter method exists
		try
		{
			// Only a public one-argument setter with the matching name is required, not a matching
			// type. A cell can be editable and still fail in setValueAt.
			return hasSetterMethod( rowObject, propertyName );
		}
		catch ( Exception e )
		{
			return false;
		}
	}

	/**
	 * Checks if an object has a setter method for the given property name.
	 * Supports nested property paths like "device.name".
	 * 
	 * @param obj the object to check
	 * @param propertyName the property name (can be nested like "device.name")
	 * @return true if a suitable setter method exists
	 */
	private boolean hasSetterMethod( Object obj, String propertyName )
	{
		try
		{
			// Handle nested property paths
			if ( propertyName.contains( "." ) )
			{
				String[] parts = propertyName.split( "\\." );
				Object currentObj = obj;
				
				// Navigate to the parent object
				for ( int i = 0; i < parts.length - 1; i++ )
				{
					// A null intermediate object makes the cell read-only, which matches set,
					// since set throws on a null intermediate.
					currentObj = PropertyUtils.get( currentObj, parts[i] );
					if ( currentObj == null )
						return false;
				}
				
				// Check for setter on the final property
				return hasSimpleSetterMethod( currentObj, parts[parts.length - 1] );
			}
			else
			{
				// Simple property name
				return hasSimpleSetterMethod( obj, propertyName );
			}
		}
		catch ( Exception e )
		{
			return false;
		}
	}

	/**
	 * Checks if an object has a setter method for a simple (non-nested) property.
	 * 
	 * @param obj the object to check
	 * @param propertyName the property name (must not contain dots)
	 * @return true if a setter method exists
	 */
	private boolean hasSimpleSetterMethod( Object obj, String propertyName )
	{
		try
		{
			// Get the setter method name (convert propertyName to setName)
			String capitalizedPropertyName = capitalize( propertyName );
			String setterName = "set" + capitalizedPropertyName;

			// Check if setter method exists by looking through all methods
			Class<?> clazz = obj.getClass();
			// getMethods lists only public methods, including inherited ones.
			for ( Method method : clazz.getMethods() )
			{
				if ( method.getName().equals( setterName ) && 
				     method.getParameterCount() == 1 )
				{
					return true;
				}
			}

			return false;
		}
		catch ( Exception e )
		{
			// Any exception means we can't access the setter
			return false;
		}
	}

	/**
	 * Capitalizes the first letter of a string.
	 * 
	 * @param str the string to capitalize
	 * @return the capitalized string, or the original string if null/empty
	 */
	private String capitalize( String str )
	{
		if ( str == null || str.isEmpty() )
			return str;
		
		return str.substring( 0, 1 ).toUpperCase( Locale.ROOT ) + str.substring( 1 );
	}

	@Override
	public Object getValueAt( int rowIndex, int columnIndex )
	{
		if ( mRowModel == null || mColumnModel == null )
			return null;

		if ( rowIndex < 0 || rowIndex >= mRowModel.getSize() ||
		     columnIndex < 0 || columnIndex >= mColumnModel.getSize() )
			return null;

		Object rowObject = mRowModel.getElementAt( rowIndex );
		String propertyName = mColumnModel.getElementAt( columnIndex );
		
		if ( rowObject == null || propertyName == null )
			return null;

		try
		{
			// An empty or blank property name makes get throw IllegalArgumentException, which is
			// not caught here and reaches the caller.
			return PropertyUtils.get( rowObject, propertyName );
		}
		catch ( PropertyUtils.PropertyAccessException e )
		{
			// Return a placeholder value indicating an error occurred
			return "[Error: " + e.getMessage() + "]";
		}
	}

	@Override
	public void setValueAt( Object value, int rowIndex, int columnIndex )
	{
		if ( mRowModel == null || mColumnModel == null )
			return;

		if ( rowIndex < 0 || rowIndex >= mRowModel.getSize() ||
		     columnIndex < 0 || columnIndex >= mColumnModel.getSize() )
			return;

		Object rowObject = mRowModel.getElementAt( rowIndex );
		String propertyName = mColumnModel.getElementAt( columnIndex );
		
		if ( rowObject == null || propertyName == null )
			return;

		try
		{
			// The cell event fires only after a successful set. On failure the error is printed
			// and no event is sent.
			PropertyUtils.set( rowObject, propertyName, value );
			// Notify that this cell has been updated
			fireTableCellUpdated( rowIndex, columnIndex );
		}
		catch ( PropertyUtils.PropertyAccessException e )
		{
			// Log the error but don't update the model
			System.err.println( "Failed to set property " + propertyName + " on row " + rowIndex + ": " + e.getMessage() );
		}
	}

	/**
	 * Returns the row object at the specified index.
	 * 
	 * @param rowIndex the row index
	 * @return the row object, or null if index is invalid
	 */
	public Object getRowObject( int rowIndex )
	{
		if ( mRowModel == null || rowIndex < 0 || rowIndex >= mRowModel.getSize() )
			return null;
		
		return mRowModel.getElementAt( rowIndex );
	}

	/**
	 * Returns the property name for the specified column index.
	 * 
	 * @param columnIndex the column index
	 * @return the property name, or null if index is invalid
	 */
	public String getColumnProperty( int columnIndex )
	{
		if ( mColumnModel == null || columnIndex < 0 || columnIndex >= mColumnModel.getSize() )
			return null;
		
		return mColumnModel.getElementAt( columnIndex );
	}

	/**
	 * Forces a refresh of all table data.
	 */
	public void refresh()
	{
		fireTableDataChanged();
	}

	/**
	 * Forces a refresh of a specific row.
	 * 
	 * @param rowIndex the row to refresh
	 */
	public void refreshRow( int rowIndex )
	{
		// Out-of-range rows are ignored silently.
		if ( rowIndex >= 0 && rowIndex < getRowCount() )
			fireTableRowsUpdated( rowIndex, rowIndex );
	}

	/**
	 * Cleans up listeners when the model is no longer needed.
	 */
	public void dispose()
	{
		// After this call the table stops following both lists, but they are still returned by the
		// getters.
		if ( mRowModel != null )
			mRowModel.removeListDataListener( mRowListener );
		
		if ( mColumnModel != null )
			mColumnModel.removeListDataListener( mColumnListener );
	}
}
