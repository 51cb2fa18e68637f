package androidx.databinding;

/**
 * The mapper DataBindingUtil creates at start-up (by this exact name). It merges the app's mapper
 * of the committed generated classes, which brings in the adapters library mapper itself.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {

    DataBinderMapperImpl() {
        addMapper(new com.pellatec.DataBinderMapperImpl());
    }

}
