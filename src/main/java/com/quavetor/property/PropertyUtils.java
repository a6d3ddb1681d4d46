package com.quavetor.property;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;

/**
 * A reflection-based property access utility that supports nested property paths,
 * allowing both simple property access (e.g., "name") and nested property access (e.g., "device.name").
 */
public class PropertyUtils
{
	/**
	 * Gets the value of a property from an object using reflection.
	 * Supports both simple property names (e.g., "name") and nested property paths (e.g., "device.name").
	 * 
	 * @param obj the object to get the property from
	 * @param propertyName the property name (can be nested like "device.name")
	 * @return the property value
	 * @throws PropertyAccessException if the property cannot be accessed
	 */
	public static Object get( Object obj, String propertyName ) throws PropertyAccessException
	{
		if ( obj == null )
			throw new IllegalArgumentException( "Object cannot be null" );
		
		// Blank names such as "  " are rejected too. These argument errors are unchecked and are
		// not wrapped in PropertyAccessException.
		if ( propertyName == null || propertyName.trim().isEmpty() )
			throw new IllegalArgumentException( "Property name cannot be null or empty" );

		// Check if this is a nested property path
		if ( propertyName.contains( "." ) )
			return getNestedProperty( obj, propertyName );
		else
			return getSimpleProperty( obj, propertyName );
	}

	/**
	 * Gets a simple (non-nested) property from an object.
	 * 
	 * @param obj the object to get the property from
	 * @param propertyName the simple property name
	 * @return the property value
	 * @throws PropertyAccessException if the property cannot be accessed
	 */
	private static Object getSimpleProperty( Object obj, String propertyName ) throws PropertyAccessException
	{
		Class<?> clazz = obj.getClass();
		
		// Try to find a getter method
		String capitalizedPropertyName = capitalize( propertyName );
		String getterName = "get" + capitalizedPropertyName;
		
		// A "get" method wins over an "is" method. Only public zero-argument methods are found,
		// including inherited ones.
		Method getter = findMethod( clazz, getterName );
		if ( getter == null )
		{
			// Try boolean getter (is)
			String booleanGetterName = "is" + capitalizedPropertyName;
			getter = findMethod( clazz, booleanGetterName );
		}

		if ( getter == null )
			throw new PropertyAccessException( "No getter method found for property: " + propertyName );

		try
		{
			// This lets public getters declared on non-public classes be invoked.
			getter.setAccessible( true );
			return getter.invoke( obj );
		}
		catch ( IllegalAccessException | InvocationTargetException e )
		{
			// An exception thrown inside the getter arrives as InvocationTargetException and is
			// kept as the cause.
			throw new PropertyAccessException( "Failed to get property: " + propertyName, e );
		}
	}

	/**
	 * Gets a nested property from an object using dot notation.
	 * 
	 * @param obj the object to get the property from
	 * @param propertyPath the nested property path (e.g., "device.name")
	 * @return the property value, or null if an intermediate object is null
	 * @throws PropertyAccessException if the property cannot be accessed
	 */
	private static Object getNestedProperty( Object obj, String propertyPath ) throws PropertyAccessException
	{
		// Resolve the first segment, then recurse on the rest of the path
		String[] parts = propertyPath.split( "\\.", 2 );
		// The split keeps the rest intact: "a.b.c" gives "a" and "b.c", and the recursion resolves
		// the rest. A trailing dot, as in "a.", leaves an empty rest, and get rejects it.
		String firstProperty = parts[0];
		String remainingPath = parts[1];

		Object intermediateObject = getSimpleProperty( obj, firstProperty );
		// A null link makes the whole path read as null. The setter throws in the same situation.
		if ( intermediateObject == null )
			return null;

		return get( intermediateObject, remainingPath );
	}

	/**
	 * Sets the value of a property on an object using reflection.
	 * Supports both simple property names (e.g., "name") and nested property paths (e.g., "device.name").
	 * 
	 * @param obj the object to set the property on
	 * @param propertyName the property name (can be nested like "device.name")
	 * @param value the value to set
	 * @throws PropertyAccessException if the property cannot be set
	 */
	public static <T> void set( Object obj, String propertyName, T value ) throws PropertyAccessException
	{
		if ( obj == null )
			throw new IllegalArgumentException( "Object cannot be null" );
		
		if ( propertyName == null || propertyName.trim().isEmpty() )
			throw new IllegalArgumentException( "Property name cannot be null or empty" );

		// Check if this is a nested property path
		if ( propertyName.contains( "." ) )
			setNestedProperty( obj, propertyName, value );
		else
			setSimpleProperty( obj, propertyName, value );
	}

	/**
	 * Sets a simple (non-nested) property on an object.
	 * 
	 * @param obj the object to set the property on
	 * @param propertyName the simple property name
	 * @param value the value to set
	 * @throws PropertyAccessException if the property cannot be set
	 */
	private static <T> void setSimpleProperty( Object obj, String propertyName, T value ) throws PropertyAccessException
	{
		Class<?> clazz = obj.getClass();
		
		// Try to find a setter method
		String capitalizedPropertyName = capitalize( propertyName );
		String setterName = "set" + capitalizedPropertyName;
		
		// We need to find a setter that accepts the value's type
		Method setter = null;
		// A null value has no type to match, so the first same-named one-argument setter is used.
		// The order of getMethods is unspecified, so overloads make the choice arbitrary. If that
		// setter takes a primitive, invoke throws IllegalArgumentException, which is not wrapped.
		if ( value == null )
		{
			// For null values, use the first one-argument setter with the matching name
			Method[] methods = clazz.getMethods();
			for ( Method method : methods )
			{
				if ( method.getName().equals( setterName ) &&
				     method.getParameterCount() == 1 )
				{
					setter = method;
					break;
				}
			}
		}
		else
		{
			// An exact parameter type match is tried before assignable or boxed types.
			setter = findMethod( clazz, setterName, value.getClass() );
			if ( setter == null )
			{
				// Try to find a compatible setter
				setter = findCompatibleSetter( clazz, setterName, value.getClass() );
			}
		}

		if ( setter == null )
		{
			String valueType = ( value != null ) ? value.getClass().getSimpleName() : "null";
			throw new PropertyAccessException( "No setter method found for property: " + propertyName + " with type: " + valueType );
		}

		try
		{
			setter.setAccessible( true );
			setter.invoke( obj, value );
		}
		catch ( IllegalAccessException | InvocationTargetException e )
		{
			throw new PropertyAccessException( "Failed to set property: " + propertyName, e );
		}
	}

	/**
	 * Sets a nested property on an object using dot notation.
	 * 
	 * @param obj the object to set the property on
	 * @param propertyPath the nested property path (e.g., "device.name")
	 * @param value the value to set
	 * @throws PropertyAccessException if the property cannot be set
	 */
	private static <T> void setNestedProperty( Object obj, String propertyPath, T value ) throws PropertyAccessException
	{
		// Resolve the first segment, then recurse on the rest of the path
		String[] parts = propertyPath.split( "\\.", 2 );
		String firstProperty = parts[0];
		String remainingPath = parts[1];

		// The value is applied to the object this getter returns. No setter is called on obj for
		// the first segment.
		Object intermediateObject = getSimpleProperty( obj, firstProperty );
		// Unlike get, a null intermediate here is an error, because there is nothing to set the
		// value on.
		if ( intermediateObject == null )
			throw new PropertyAccessException( "Cannot set nested property: intermediate object is null for path: " + firstProperty );

		set( intermediateObject, remainingPath, value );
	}

	/**
	 * Finds a method with the exact name and parameter types.
	 * 
	 * @param clazz the class to search in
	 * @param methodName the method name
	 * @param parameterTypes the parameter types
	 * @return the method if found, null otherwise
	 */
	private static Method findMethod( Class<?> clazz, String methodName, Class<?>... parameterTypes )
	{
		try
		{
			// The parameter types must match exactly, so an Integer does not find a setter taking
			// int. That case is handled by findCompatibleSetter.
			return clazz.getMethod( methodName, parameterTypes );
		}
		catch ( NoSuchMethodException e )
		{
			return null;
		}
	}

	/**
	 * Finds a compatible setter method that can accept the given value type.
	 * This handles cases where the setter expects an Object or a compatible type.
	 * 
	 * @param clazz the class to search in
	 * @param setterName the setter method name
	 * @param valueType the type of the value to set
	 * @return a compatible setter method if found, null otherwise
	 */
	private static Method findCompatibleSetter( Class<?> clazz, String setterName, Class<?> valueType )
	{
		// Look for setter methods with the right name and parameter count
		Method[] methods = clazz.getMethods();
		
		for ( Method method : methods )
		{
			if ( method.getName().equals( setterName ) &&
			     method.getParameterCount() == 1 )
			{
				// The first overload that accepts the value wins, in getMethods order.
				Class<?> paramType = method.getParameterTypes()[0];
				
				// Check if the parameter type can accept our value type
				if ( paramType.isAssignableFrom( valueType ) )
					return method;
				
				// Also check for primitive/wrapper compatibility
				if ( isPrimitiveWrapperCompatible( paramType, valueType ) )
					return method;
			}
		}
		
		return null;
	}

	/**
	 * Checks if two types are compatible considering primitive/wrapper relationships.
	 * 
	 * @param paramType the parameter type
	 * @param valueType the value type
	 * @return true if the types are compatible
	 */
	private static boolean isPrimitiveWrapperCompatible( Class<?> paramType, Class<?> valueType )
	{
		// Boxing pairs only, with no widening: an Integer 5 matches setCount(int) but not
		// setSize(long).
		return (paramType == int.class && valueType == Integer.class) ||
		       (paramType == Integer.class && valueType == int.class) ||
		       (paramType == long.class && valueType == Long.class) ||
		       (paramType == Long.class && valueType == long.class) ||
		       (paramType == double.class && valueType == Double.class) ||
		       (paramType == Double.class && valueType == double.class) ||
		       (paramType == float.class && valueType == Float.class) ||
		       (paramType == Float.class && valueType == float.class) ||
		       (paramType == boolean.class && valueType == Boolean.class) ||
		       (paramType == Boolean.class && valueType == boolean.class) ||
		       (paramType == byte.class && valueType == Byte.class) ||
		       (paramType == Byte.class && valueType == byte.class) ||
		       (paramType == short.class && valueType == Short.class) ||
		       (paramType == Short.class && valueType == short.class) ||
		       (paramType == char.class && valueType == Character.class) ||
		       (paramType == Character.class && valueType == char.class);
	}

	/**
	 * Capitalizes the first letter of a string.
	 * 
	 * @param str the string to capitalize
	 * @return the capitalized string, or the original string if null/empty
	 */
	private static String capitalize( String str )
	{
		if ( str == null || str.isEmpty() )
			return str;
		
		// toUpperCase uses the root locale, whatever the default locale is. "name" becomes "Name", so a "getName" getter is
		// looked up.
		return str.substring( 0, 1 ).toUpperCase( Locale.ROOT ) + str.substring( 1 );
	}

	/**
	 * Static nested exception class for property access errors.
	 */
	public static class PropertyAccessException extends Exception
	{
		private static final long serialVersionUID = 1L;

		public PropertyAccessException( String message )
		{
			super( message );
		}

		public PropertyAccessException( String message, Throwable cause )
		{
			super( message, cause );
		}
	}
}
