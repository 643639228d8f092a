/*
 * Exposes private fields of VertexBuffer as getters and setters, plus an invoker for its
 * getIndexType method. Through these, other code can read and replace the buffer's object ids,
 * format, mode, index count, index type and sequential index storage.
 */
package com.rensaren.cwsmoptimizations.mixin;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.VertexBuffer;
import com.mojang.blaze3d.vertex.VertexFormat;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(VertexBuffer.class)
public interface VertexBufferAccessor {

    @Accessor("vertexBufferId")
    int cwsm$getVertexBufferId();

    @Accessor("arrayObjectId")
    int cwsm$getArrayObjectId();

    /**
     * Setting an id only changes the stored int; these accessors create or free no GL object.
     */
    @Accessor("arrayObjectId")
    void cwsm$setArrayObjectId(int arrayObjectId);

    @Accessor("vertexBufferId")
    void cwsm$setVertexBufferId(int vertexBufferId);

    @Accessor("indexBufferId")
    void cwsm$setIndexBufferId(int indexBufferId);

    @Accessor("format")
    void cwsm$setFormat(VertexFormat format);

    @Accessor("indexCount")
    void cwsm$setIndexCount(int indexCount);

    @Accessor("mode")
    void cwsm$setMode(VertexFormat.Mode mode);

    @Accessor("format")
    VertexFormat cwsm$getFormat();

    @Accessor("sequentialIndices")
    RenderSystem.AutoStorageIndexBuffer cwsm$getSequentialIndices();

    @Accessor("sequentialIndices")
    void cwsm$setSequentialIndices(RenderSystem.AutoStorageIndexBuffer sequentialIndices);

    @Accessor("indexType")
    void cwsm$setIndexType(VertexFormat.IndexType indexType);

    @Accessor("indexBufferId")
    int cwsm$getIndexBufferId();

    /**
     * The getters for indexCount and mode use the witherstormmod$ prefix while their setters use
     * cwsm$; each pair targets the same field.
     */
    @Accessor("indexCount")
    int witherstormmod$getIndexCount();

    @Accessor("mode")
    VertexFormat.Mode witherstormmod$getMode();

    @Invoker("getIndexType")
    VertexFormat.IndexType witherstormmod$getIndexType();

}
