/*
 * Defines the ObjectBox schema for five entities and builds a store builder from it. getModel uses
 * ModelBuilder to declare each entity and its properties, each with a numeric id paired with a
 * long uid, along with the last entity, index, relation and property ids, and then serializes the
 * model to bytes. builder passes those bytes to a BoxStoreBuilder and registers the EntityInfo
 * singleton of each entity. The ids here must agree with the generated *_ classes: for example,
 * SmartDay_ uses entity id 1 and property ids 1, 2, 4 and 3.
 */
package com.pellatec.model;

import io.objectbox.BoxStoreBuilder;
import io.objectbox.ModelBuilder;

public class MyObjectBox {

    /**
     * Each entity registered here must also be declared in getModel. The five entity calls match
     * the five entities declared there, each passed through the __INSTANCE of its generated info
     * class.
     */
    public static BoxStoreBuilder builder() {
        BoxStoreBuilder builder = new BoxStoreBuilder(getModel());
        builder.entity(GeoError_.__INSTANCE);
        builder.entity(SmartDay_.__INSTANCE);
        builder.entity(GeoInstance_.__INSTANCE);
        builder.entity(GeoData_.__INSTANCE);
        builder.entity(GeoObject_.__INSTANCE);
        return builder;
    }

    private static byte[] getModel() {
        ModelBuilder modelBuilder = new ModelBuilder();
        // The last entity id is 12 with uid 5093838866346707149L, the same id and uid given to
        // GeoInstance below. It is the highest of the entity ids 6, 1, 12, 11 and 5.
        modelBuilder.lastEntityId(12, 5093838866346707149L);
        // No index or relation is declared in this model, but last index and relation ids of 1 are
        // still recorded.
        modelBuilder.lastIndexId(1, 6597419254438193648L);
        modelBuilder.lastRelationId(1, 5561039343352039098L);

        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("GeoError");
        // The last property id 8 and its uid are the same as those of appVersion, the highest
        // property id of GeoError.
        entityBuilder.id(6, 9026708428849678988L).lastPropertyId(8, 695725939678877393L);
        entityBuilder.flags(1);
        entityBuilder.property("id", 6).id(1, 616068020720211832L).flags(1);
        entityBuilder.property("name", 9).id(2, 3391605060416727209L);
        entityBuilder.property("description", 9).id(3, 4807250993249751098L);
        entityBuilder.property("createAt", 9).id(4, 1673881610424832582L);
        entityBuilder.property("type", 9).id(5, 3255721152171590913L);
        entityBuilder.property("deviceModel", 9).id(6, 181083651493427996L);
        entityBuilder.property("deviceVersion", 9).id(7, 4132498570602706988L);
        entityBuilder.property("appVersion", 9).id(8, 695725939678877393L);
        entityBuilder.entityDone();

        // last id is 4, 3337874249191398284L
        entityBuilder = modelBuilder.entity("SmartDay");
        entityBuilder.id(1, 3504848688233223902L).lastPropertyId(4, 3337874249191398284L);
        entityBuilder.flags(1);
        entityBuilder.property("id", 6).id(1, 5599331297242949391L).flags(1);
        entityBuilder.property("date", 9).id(2, 1951501656057841887L);
        // Property ids need not follow declaration order: instance has id 4 and items has id 3.
        // SmartDay_ declares the same ids, so the two files must change together.
        entityBuilder.property("instance", 9).id(4, 3337874249191398284L);
        entityBuilder.property("items", 9).id(3, 3764428502690097896L);
        entityBuilder.entityDone();

        entityBuilder = modelBuilder.entity("GeoInstance");
        // GeoInstance does not use property id 7, so its ids run 1 to 6 and 8 to 11.
        // lastPropertyId still names the highest one, json with id 11.
        entityBuilder.id(12, 5093838866346707149L).lastPropertyId(11, 3220492003101995981L);
        entityBuilder.flags(1);
        entityBuilder.property("id", 6).id(1, 8053280971257780730L).flags(1);
        entityBuilder.property("entityId", 9).id(2, 9129414884318546274L);
        entityBuilder.property("hasAgenda", 1).id(3, 3826771341696274195L).flags(4);
        entityBuilder.property("downloadShown", 1).id(4, 5120133066779353213L).flags(4);
        entityBuilder.property("downloadedData", 1).id(5, 1348863389553433125L).flags(4);
        entityBuilder.property("downloadedImages", 1).id(6, 7846748835269027145L).flags(4);
        entityBuilder.property("version", 5).id(8, 4240360573587828086L).flags(4);
        entityBuilder.property("loginShown", 1).id(9, 6681002029605116425L).flags(4);
        entityBuilder.property("updated", 9).id(10, 1873229849977826943L);
        entityBuilder.property("json", 9).id(11, 3220492003101995981L);
        entityBuilder.entityDone();

        entityBuilder = modelBuilder.entity("GeoData");
        // GeoData declares only property ids 1, 4 and 5, and the last property id 5 belongs to
        // method.
        entityBuilder.id(11, 1409199073127655843L).lastPropertyId(5, 6890456570928039618L);
        entityBuilder.flags(1);
        entityBuilder.property("id", 6).id(1, 2018778479761458744L).flags(1);
        entityBuilder.property("method", 9).id(5, 6890456570928039618L);
        entityBuilder.property("data", 9).id(4, 5642289305294044712L);
        entityBuilder.entityDone();

        entityBuilder = modelBuilder.entity("GeoObject");
        // GeoObject property ids are scattered between 1 and 61. The last property id 61 and its
        // uid match finished, which is declared at the end.
        entityBuilder.id(5, 8988644998077446348L).lastPropertyId(61, 8951312462968979676L);
        entityBuilder.flags(1);
        entityBuilder.property("id", 6).id(1, 6662792384221138130L).flags(1);
        entityBuilder.property("entityType", 9).id(8, 8540996554903901744L);
        entityBuilder.property("entityId", 9).id(3, 648811704483813308L);
        entityBuilder.property("instance", 9).id(37, 189563791995962033L);
        entityBuilder.property("enabled", 1).id(41, 2707622446072023208L).flags(4);
        entityBuilder.property("name", 9).id(20, 8479638676603680407L);
        entityBuilder.property("priority", 5).id(22, 8411823291475324873L).flags(2);
        entityBuilder.property("days", 9).id(23, 364714335747625432L);
        entityBuilder.property("latitude", 8).id(28, 1467110273497312276L).flags(2);
        entityBuilder.property("longitude", 8).id(29, 4688974230084396370L).flags(2);
        entityBuilder.property("radius", 5).id(58, 6013202088103243154L).flags(2);
        entityBuilder.property("categories", 9).id(21, 9181483097269967329L);
        entityBuilder.property("subInstances", 9).id(40, 7385606047630910571L);
        entityBuilder.property("rate", 5).id(4, 162950725026492135L).flags(4);
        entityBuilder.property("checkin", 1).id(6, 66170389160754803L).flags(4);
        entityBuilder.property("favorite", 1).id(7, 6002502585550356386L).flags(4);
        entityBuilder.property("smart", 1).id(60, 4083183923546716638L).flags(4);
        entityBuilder.property("qr", 1).id(56, 4847806921171354500L).flags(4);
        entityBuilder.property("location", 1).id(59, 3455964826044253002L).flags(4);
        entityBuilder.property("prize", 1).id(44, 8779715260019891968L).flags(4);
        entityBuilder.property("finished", 1).id(61, 8951312462968979676L).flags(4);
        entityBuilder.property("updated", 9).id(49, 2178183742962442648L);
        entityBuilder.property("json", 9).id(17, 3388925657999338147L);
        entityBuilder.property("updatedList", 9).id(50, 3083413282602211622L);
        entityBuilder.property("jsonList", 9).id(51, 5250427133118395781L);
        entityBuilder.entityDone();

        // This serialized model is what builder passes to the BoxStoreBuilder constructor.
        return modelBuilder.build();
    }
}
