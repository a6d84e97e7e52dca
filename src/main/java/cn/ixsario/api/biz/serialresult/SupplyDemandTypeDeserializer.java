/*
 * Turns a JSON number back into a SupplyDemandType by scanning every constant for one whose
 * getVal() equals it, the inverse of SupplyDemanTypeSerializer.
 */
package cn.ixsario.api.biz.serialresult;

import cn.ixsario.model.SupplyDemand;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class SupplyDemandTypeDeserializer implements JsonDeserializer<SupplyDemand.SupplyDemandType> {
    @Override
    public SupplyDemand.SupplyDemandType deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        for (SupplyDemand.SupplyDemandType supplyDemandType : SupplyDemand.SupplyDemandType.values()) {
            if (supplyDemandType.getVal() == json.getAsInt()) {
                return supplyDemandType;
            }
        }
        // A value that no constant carries maps to null instead of throwing.
        return null;
    }

}
