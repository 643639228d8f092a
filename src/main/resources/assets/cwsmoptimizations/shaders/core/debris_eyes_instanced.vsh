#version 150

#moj_import <fog.glsl>

in vec3 Position;
in vec4 Color;
in vec2 UV0;
// Columns of the instance's pose, then the piece's offset (xyz) and half size (w)
in vec4 Instance0;
in vec4 Instance1;
in vec4 Instance2;
in vec4 Instance3;
in vec4 InstancePiece;

uniform mat4 ModelViewMat;
uniform mat4 ProjMat;
uniform mat3 IViewRotMat;
uniform int FogShape;

out float vertexDistance;
out vec4 vertexColor;
out vec2 texCoord0;

void main() {
    mat4 model = mat4(Instance0, Instance1, Instance2, Instance3);
    vec4 pos = model * vec4(Position * InstancePiece.w + InstancePiece.xyz, 1.0);
    gl_Position = ProjMat * ModelViewMat * pos;

    vertexDistance = fog_distance(ModelViewMat, IViewRotMat * pos.xyz, FogShape);
    vertexColor = Color;
    texCoord0 = UV0;
}
