#version 150

#moj_import <light.glsl>
#moj_import <fog.glsl>

in vec3 Position;
in vec4 Color;
in vec2 UV0;
in ivec2 UV1;
in ivec2 UV2;
in vec3 Normal;
// Columns of the instance's pose, then the piece's offset (xyz) and half size (w)
in vec4 Instance0;
in vec4 Instance1;
in vec4 Instance2;
in vec4 Instance3;
in vec4 InstancePiece;

uniform sampler2D Sampler1;
uniform sampler2D Sampler2;

uniform mat4 ModelViewMat;
uniform mat4 ProjMat;
uniform mat3 IViewRotMat;
uniform int FogShape;

uniform vec3 Light0_Direction;
uniform vec3 Light1_Direction;

out float vertexDistance;
out vec4 vertexColor;
out vec4 lightMapColor;
out vec4 overlayColor;
out vec2 texCoord0;
out vec4 normal;

void main() {
    mat4 model = mat4(Instance0, Instance1, Instance2, Instance3);
    vec4 pos = model * vec4(Position * InstancePiece.w + InstancePiece.xyz, 1.0);
    vec3 turned = normalize(mat3(model) * Normal);
    gl_Position = ProjMat * ModelViewMat * pos;

    vertexDistance = fog_distance(ModelViewMat, IViewRotMat * pos.xyz, FogShape);
    vertexColor = minecraft_mix_light(Light0_Direction, Light1_Direction, turned, Color);
    lightMapColor = texelFetch(Sampler2, UV2 / 16, 0);
    overlayColor = texelFetch(Sampler1, UV1, 0);
    texCoord0 = UV0;
    normal = ProjMat * ModelViewMat * vec4(turned, 0.0);
}
