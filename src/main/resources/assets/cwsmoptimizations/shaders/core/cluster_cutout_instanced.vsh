#version 150

#moj_import <light.glsl>
#moj_import <fog.glsl>

in vec3 Position;
in vec4 Color;
in vec2 UV0;
in ivec2 UV2;
in vec3 Normal;
// Columns of the instance's model matrix
in vec4 Instance0;
in vec4 Instance1;
in vec4 Instance2;
in vec4 Instance3;

uniform sampler2D Sampler2;

uniform mat4 ModelViewMat;
uniform mat4 ProjMat;
uniform int FogShape;

out float vertexDistance;
out vec4 vertexColor;
out vec2 texCoord0;
out vec4 normal;

void main() {
    mat4 model = mat4(Instance0, Instance1, Instance2, Instance3);
    vec4 pos = model * vec4(Position, 1.0);
    gl_Position = ProjMat * ModelViewMat * pos;

    vertexDistance = fog_distance(ModelViewMat, pos.xyz, FogShape);
    vertexColor = Color * minecraft_sample_lightmap(Sampler2, UV2);
    texCoord0 = UV0;
    normal = ProjMat * ModelViewMat * model * vec4(Normal, 0.0);
}
