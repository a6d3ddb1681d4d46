/*
 * Keeps an array of CodecStatusParams as model component 19 and exposes it as a count, by index,
 * as a read-only list or as the array itself. copy rebuilds the array from another ICodec, and a
 * never-set array counts as empty.
 */
package com.quavetor.conmon.model;

import com.quavetor.conmon.quavetor.CodecStatusParams;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class Codec extends Component implements IConmonModel.ICodec {


    private CodecStatusParams[] mParamsArr;

    public Codec(Object parent)
    {
        super(parent, 19);
    }


    /**
     * gets the number of status params
     * @return
     */
    @Override
    public int getNumOfParams()
    {
        return (mParamsArr != null) ? mParamsArr.length : 0;
    }

    /**
     * gets the status params at the given index
     * @param index
     * @return
     */
    @Override
    public CodecStatusParams getParamAtIndex(int index)
    {
        // Needs an array already set and 0 <= index < getNumOfParams(), otherwise the lookup
        // throws.
        return mParamsArr[index];
    }


    @Override
    protected void copy(IConmonModel.IComponent obj)
    {
        IConmonModel.ICodec codecStatus = (IConmonModel.ICodec)obj;
        // A null source gives size 0 and so an empty, non-null array; the elements are the
        // source's own objects.
        final int sz = (codecStatus != null) ? codecStatus.getNumOfParams() : 0;
        CodecStatusParams[] params = new CodecStatusParams[sz];
        for (int i=0; i<params.length; i++)
        {
            params[i] = codecStatus.getParamAtIndex(i);
        }
        setParamsArr(params);
    }

    public CodecStatusParams[] getParamsArr()  {
        return mParamsArr;
    }

    public void setParamsArr(CodecStatusParams[] mParamsArr) {
        this.mParamsArr = mParamsArr;
    }


    @Override
    public List<CodecStatusParams> getParams() {
        if (mParamsArr == null) {
            return Collections.emptyList();
        }
        // The list is a view of the current array: later writes into it show through, but a later
        // setParamsArr leaves lists already returned unchanged.
        return Collections.unmodifiableList(Arrays.asList(mParamsArr));
    }
}
