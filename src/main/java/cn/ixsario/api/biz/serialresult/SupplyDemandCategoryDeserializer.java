/*
 * Turns a JSON number back into a SupplyDemandCategory by scanning every constant for one whose
 * getVal() equals it, the inverse of SupplyDemandCategorySerializer.
 */
package cn.ixsario.api.biz.serialresult;

import cn.ixsario.model.SupplyDemand;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class SupplyDemandCategoryDeserializer implements JsonDeserializer<SupplyDemand.SupplyDemandCategory> {
    @Override
    public SupplyDemand.SupplyDemandCategory deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        for (SupplyDemand.SupplyDemandCategory supplyDemandCategory : SupplyDemand.SupplyDemandCategory.values()) {
            if (supplyDemandCategory.getVal() == json.getAsInt()) {
                return supplyDemandCategory;
            }
        }
        // A number that no constant carries, such as an unknown code, yields null rather than an
        // exception.
        return null;
    }
}
