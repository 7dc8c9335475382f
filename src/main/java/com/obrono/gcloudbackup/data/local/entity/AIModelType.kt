/*
 * Names the kinds of AI model that a row in ai_models can describe through modelType.
 */
package com.obrono.gcloudbackup.data.local.entity

enum class AIModelType {
    FACE_EMBEDDING,
    ONNX_FACE_DETECTION,
    ONNX_FACE_EMBEDDING
}
