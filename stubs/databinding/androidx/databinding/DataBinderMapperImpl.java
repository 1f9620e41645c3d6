// Stand-in for the merged mapper that the data-binding compiler generates into every app
// (androidx.databinding.DataBinderMapperImpl). It names the app's own mapper,
// com.valsarex.limeiptv.DataBinderMapperImpl, which brings in the base adapters' mapper.
package androidx.databinding;

public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper("com.valsarex.limeiptv");
    }
}
