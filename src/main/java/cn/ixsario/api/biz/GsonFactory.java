/*
 * Builds a Gson that reads and writes the SupplyDemand category and type enums through custom
 * adapters and also writes null fields. Each call returns a new instance.
 */
package cn.ixsario.api.biz;

import cn.ixsario.api.biz.serialresult.SupplyDemanTypeSerializer;
import cn.ixsario.api.biz.serialresult.SupplyDemandCategoryDeserializer;
import cn.ixsario.api.biz.serialresult.SupplyDemandCategorySerializer;
import cn.ixsario.api.biz.serialresult.SupplyDemandTypeDeserializer;
import cn.ixsario.model.SupplyDemand;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class GsonFactory {
	public static Gson getSupplyDemandGson() {
		// Each enum gets a deserializer and a serializer registered separately, and Gson keeps
		// both, one for each direction.
		GsonBuilder gsonb = new GsonBuilder()
				.registerTypeAdapter(SupplyDemand.SupplyDemandCategory.class,
						new SupplyDemandCategoryDeserializer())
				.registerTypeAdapter(SupplyDemand.SupplyDemandCategory.class,
						new SupplyDemandCategorySerializer())
				.registerTypeAdapter(SupplyDemand.SupplyDemandType.class,
						new SupplyDemandTypeDeserializer())
				.registerTypeAdapter(SupplyDemand.SupplyDemandType.class,
						new SupplyDemanTypeSerializer()).serializeNulls();

		return gsonb.create();
	}
}
