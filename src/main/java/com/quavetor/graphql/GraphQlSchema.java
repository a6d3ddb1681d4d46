/*
 * Turns the __schema object from an introspection query into linked Type, Field and Argument
 * objects, indexed by type name. The constructor makes two passes over "types": the first creates
 * a bare Type for each named entry, and the second fills in ofType, fields and input fields. Field
 * and argument types resolve through getType, which reuses the indexed instance for named types
 * and builds a fresh Type for unnamed wrappers such as NON_NULL or LIST. getQueries and
 * getMutations read the root type names and return the fields of those types.
 */
package com.quavetor.graphql;

import com.quavetor.model.json.JsonArray;
import com.quavetor.model.json.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GraphQlSchema {
	
	// An introspection query for a dynamically generated schema
	public static final String SCHEMA_INTROSPECTION_QUERY = "query{__schema{queryType{name}mutationType{name}types{kind name description fields{name description isDeprecated deprecationReason type{...T}args{name description type{...T}defaultValue}}inputFields{name description type{...T}defaultValue}}}}fragment T on __Type{kind name ofType{kind name}}";
	
	/**
	 * The JSON passed to the constructor, kept for getJson and for reading queryType and
	 * mutationType on demand.
	 */
	private JsonObject mSchema;
	/**
	 * Holds named types only; a later entry with the same name replaces an earlier one.
	 */
	private Map<String, Type> mTypes;
	
	public GraphQlSchema(JsonObject schemaJson) {
		mTypes = new HashMap<String, GraphQlSchema.Type>();
		
		mSchema = schemaJson;
		
		// Expects the object under __schema, since "types" is read at the top level.
		JsonArray types = mSchema.get("types").asArray();

		// create the basic types, i.e. without resolving the type of fields, etc. 
		for (int i = 0; i < types.size(); i++) {
			JsonObject typeNode = types.get(i).asObject();
			Type type = basicType(typeNode);
			if (type.getName()!=null) {
				mTypes.put(type.getName(), type);
			}
		}
		
		// update types
		for (int i = 0; i < types.size(); i++) {
			JsonObject typeNode = types.get(i).asObject();
			// By this point every named type is in mTypes, so a field that refers to a type listed
			// later in the array links to the shared instance instead of a separate copy built by
			// getType.
			Type type = lookupType(typeNode);
			if (type!=null) {
				updateType(type, typeNode);
			}
		}
	}
	
	public JsonObject getJson() {
		return mSchema;
	}

	public static class Field {
		private String mName;
		private String mDescription;
		private Type mType;
		private List<Argument> mArguments;
		
		/**
		 * Starts with an empty argument list, so a field node without "args" still yields an empty
		 * list, not null.
		 */
		public Field() {
			mArguments = new ArrayList<>();
		}
		
		public String getName() {
			return mName;
		}
		public void setName(String name) {
			mName = name;
		}
		public String getDescription() {
			return mDescription;
		}
		public void setDescription(String description) {
			mDescription = description;
		}
		public Type getType() {
			return mType;
		}
		public void setType(Type type) {
			mType = type;
		}
		public List<Argument> getArguments() {
			return mArguments;
		}
		public void setArguments(List<Argument> arguments) {
			mArguments = arguments;
		}
	}

	public static class Argument {
		private String mName;
		private String mDescription;
		private Type mType;
		
		public String getName() {
			return mName;
		}
		public void setName(String name) {
			mName = name;
		}
		public String getDescription() {
			return mDescription;
		}
		public void setDescription(String description) {
			mDescription = description;
		}
		public Type getType() {
			return mType;
		}
		public void setType(Type type) {
			mType = type;
		}
	}

	/**
	 * Named types are shared through mTypes, while wrapper types have a null name and a new
	 * instance for each use. mFields and mInputFields stay null when the node has no array under
	 * that key.
	 */
	public static class Type {
		private String mKind;
		private String mName;
		private Type mOfType;
		private List<Field> mFields;
		private List<Field> mInputFields;
		private String mDescription;
		
		public List<Field> getFields() {
			return mFields;
		}

		public void setFields(List<Field> fields) {
			mFields = fields;
		}

		public String getKind() {
			return mKind;
		}
		
		public void setKind(String kind) {
			mKind = kind;
		}
		
		public String getName() {
			return mName;
		}
		
		public void setName(String name) {
			mName = name;
		}
		
		public Type getOfType() {
			return mOfType;
		}
		
		public void setOfType(Type ofType) {
			mOfType = ofType;
		}

		public void setDescription(String description) {
			mDescription = description;
		}

		public String getDescription() {
			return mDescription;
		}

		public List<Field> getInputFields() {
			return mInputFields;
		}

		public void setInputFields(List<Field> inputFields) {
			mInputFields = inputFields;
		}
	}
	
	public List<Field> getQueries() {
		// Requires a queryType whose name is a key in mTypes; the returned list is the one held by
		// that Type.
		return mTypes.get(mSchema.get("queryType").asObject().get("name").asString().getValue()).getFields();
	}

	public List<Field> getMutations() {
		// A schema without mutations reports an absent or null mutationType, which yields an empty
		// list.
		if (!mSchema.containsKey("mutationType") || mSchema.get("mutationType").isNull()) {
			return new ArrayList<>();
		}
		return mTypes.get(mSchema.get("mutationType").asObject().get("name").asString().getValue()).getFields();
	}

	public Type getTypeByName(String typename) {
		return mTypes.get(typename);
	}
	
	private List<Argument> getArguments(JsonArray argNodes) {
		List<Argument> arguments = new ArrayList<>();
		for (int k = 0; k < argNodes.size(); k++) {
			JsonObject argNode = argNodes.get(k).asObject();
			Argument argument = new Argument();
			
			// Missing or null keys leave the matching property null.
			if (argNode.containsKey("name") && !argNode.get("name").isNull()) {
				argument.setName(argNode.get("name").asString().getValue());
			}
			if (argNode.containsKey("description") && !argNode.get("description").isNull()) {
				argument.setDescription(argNode.get("description").asString().getValue());
			}
			if (argNode.containsKey("type") && !argNode.get("type").isNull()) {
				argument.setType(getType(argNode.get("type").asObject()));
			}
			arguments.add(argument);
		}
		return arguments;
	}

	private Type lookupType(JsonObject typeNode) {
		if (typeNode.containsKey("name") && !typeNode.get("name").isNull()) {
			// Unnamed nodes return null, so the constructor's second pass skips them.
			return mTypes.get(typeNode.get("name").asString().getValue());
		}
		return null;
	}
	
	private Type getType(JsonObject typeNode) {
		// For a field of type String!, the node is {kind NON_NULL, name null, ofType {kind SCALAR,
		// name String}}: lookup finds no name, so a new NON_NULL Type is built and updateType
		// points its ofType at the shared String type.
		Type cachedType = lookupType(typeNode);
		if (cachedType != null) {
			return cachedType;
		}
		Type type = basicType(typeNode);
		updateType(type, typeNode);
		return type;
	}
	
	private Type basicType(JsonObject typeNode) {
		Type type = new Type();
		
		if (typeNode.containsKey("name") && !typeNode.get("name").isNull()) {
			type.setName(typeNode.get("name").asString().getValue());
		}
		
		if (typeNode.containsKey("description") && !typeNode.get("description").isNull()) {
			type.setDescription(typeNode.get("description").asString().getValue());
		}
		
		if (typeNode.containsKey("kind") && !typeNode.get("kind").isNull()) {
			type.setKind(typeNode.get("kind").asString().getValue());
		}
		
		return type;
	}
	
	private Type updateType(Type type, JsonObject typeNode) {
		
		if (typeNode.containsKey("ofType") && !typeNode.get("ofType").isNull()) {
			// ofType is resolved by name only, so an unnamed inner wrapper, or a name not in
			// mTypes, gives null.
			type.setOfType(lookupType(typeNode.get("ofType").asObject()));
		}
		
		// isArray is used so that a JSON null, as introspection reports for kinds without fields,
		// leaves mFields null.
		if (typeNode.containsKey("fields") && typeNode.get("fields").isArray()) {
			JsonArray fieldNodes = typeNode.get("fields").asArray();
			List<Field> fields = new ArrayList<>(fieldNodes.size());
			
			// build the fields
			for (int j = 0; j < fieldNodes.size(); j++) {
				JsonObject fieldNode = fieldNodes.get(j).asObject();
				Field field = new Field();
				
				if (fieldNode.containsKey("name") && !fieldNode.get("name").isNull()) {
					field.setName(fieldNode.get("name").asString().getValue());
				}
				
				if (fieldNode.containsKey("description") && !fieldNode.get("description").isNull()) {
					field.setDescription(fieldNode.get("description").asString().getValue());
				}
				
				if (fieldNode.containsKey("type") && !fieldNode.get("type").isNull()) {
					field.setType(getType(fieldNode.get("type").asObject()));
				}
				
				if (fieldNode.containsKey("args") && !fieldNode.get("args").isNull()) {
					field.setArguments(getArguments(fieldNode.get("args").asArray()));
				}
				
				fields.add(field);
			}
			
			type.setFields(fields);
		}
		
		// Same construction as for fields; input values from this query carry no args, so their
		// argument lists stay empty.
		if (typeNode.containsKey("inputFields") && typeNode.get("inputFields").isArray()) {
			JsonArray fieldNodes = typeNode.get("inputFields").asArray();
			List<Field> fields = new ArrayList<>(fieldNodes.size());
			
			// build the input fields
			for (int j = 0; j < fieldNodes.size(); j++) {
				JsonObject fieldNode = fieldNodes.get(j).asObject();
				Field field = new Field();
				
				if (fieldNode.containsKey("name") && !fieldNode.get("name").isNull()) {
					field.setName(fieldNode.get("name").asString().getValue());
				}
				
				if (fieldNode.containsKey("description") && !fieldNode.get("description").isNull()) {
					field.setDescription(fieldNode.get("description").asString().getValue());
				}
				
				if (fieldNode.containsKey("type") && !fieldNode.get("type").isNull()) {
					field.setType(getType(fieldNode.get("type").asObject()));
				}
				
				if (fieldNode.containsKey("args") && !fieldNode.get("args").isNull()) {
					field.setArguments(getArguments(fieldNode.get("args").asArray()));
				}
				
				fields.add(field);
			}
			
			type.setInputFields(fields);
		}
		
		return type;
	}

}
