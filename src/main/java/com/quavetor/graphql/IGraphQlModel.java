package com.quavetor.graphql;

import com.quavetor.model.json.JsonObject;

/**
 * An interface to the GraphQL model.
 */
public interface IGraphQlModel {
	/**
	 * Sets the schema.
	 * 
	 * @param schema The schema to set.
	 */
	void setSchema(GraphQlSchema schema);

	/**
	 * Gets the schema.
	 * 
	 * @return The schema.
	 */
	GraphQlSchema getSchema();

	/**
	 * Converts the model to a {@link JsonObject}.
	 * 
	 * @return the json representation of the model
	 */
	JsonObject asJson();
}
