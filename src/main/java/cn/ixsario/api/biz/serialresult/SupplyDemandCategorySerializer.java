/*
 * Serializes a SupplyDemandCategory as its numeric getVal() value through the Gson context, which
 * SupplyDemandCategoryDeserializer maps back to the matching constant.
 */
package cn.ixsario.api.biz.serialresult;

import cn.ixsario.model.SupplyDemand;

import com.google.gson.JsonElement;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class SupplyDemandCategorySerializer implements JsonSerializer<SupplyDemand.SupplyDemandCategory> {

    @Override
    public JsonElement serialize(SupplyDemand.SupplyDemandCategory src, Type typeOfSrc, JsonSerializationContext context) {
        return context.serialize(src.getVal());
    }

}
