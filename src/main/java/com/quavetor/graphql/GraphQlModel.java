/*
 * Holds the current GraphQL schema and a JSON object that mirrors it under the "schema" key, kept
 * in step by setSchema.
 */
package com.quavetor.graphql;

import com.quavetor.model.json.JsonObject;

/**
 * An implementation of the {@link IGraphQlModel} interface.
 */

public class GraphQlModel implements IGraphQlModel {

	private GraphQlSchema mSchema;
	private JsonObject mJsonModel;

	public GraphQlModel() {
		mJsonModel = new JsonObject();
	}

	@Override
	public void setSchema(GraphQlSchema schema) {
		mSchema = schema;
		// A null schema removes the key rather than storing a JSON null.
		if (mSchema != null) {
			mJsonModel.put("schema", mSchema.getJson());
		} else {
			mJsonModel.remove("schema");
		}
	}

	@Override
	public GraphQlSchema getSchema() {
		return mSchema;
	}

	@Override
	public JsonObject asJson() {
		return mJsonModel;
	}

}
