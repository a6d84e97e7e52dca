/*
 * Serializes a SupplyDemandType as just its numeric value by handing getVal() to the Gson context,
 * so the JSON holds a plain number.
 */
package cn.ixsario.api.biz.serialresult;

import cn.ixsario.model.SupplyDemand;

import com.google.gson.JsonElement;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class SupplyDemanTypeSerializer implements JsonSerializer<SupplyDemand.SupplyDemandType> {

    @Override
    public JsonElement serialize(SupplyDemand.SupplyDemandType src, Type typeOfSrc, JsonSerializationContext context) {
        return context.serialize(src.getVal());
    }

}
