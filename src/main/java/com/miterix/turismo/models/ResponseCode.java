/*
 * Maps the numeric result codes the server returns to enum constants, each paired with a Spanish
 * message for the user. fromInt looks a number up in a map that is filled once from values() when
 * the enum is initialised. Any number that is not listed falls back to UNKNOWN_ERROR.
 */
package com.miterix.turismo.models;

import java.util.HashMap;
import java.util.Map;

/**
 * Codigos de respuesta del server
 */
public enum  ResponseCode {
    OK(0, "No hubo errores"),
    UNKNOWN_ERROR(1, "Error desconocido"),
    TOKEN_EXPIRED(2, "El token ha expirado"),
    USER_DOES_NOT_EXISTS(3, "El usuario que desea loguear no existe"),
    OTHER_USER_DOES_NOT_EXISTS(4, "El usuario solicitado no existe"),
    TREE_DOES_NOT_EXISTS(5, "El árbol no existe"),
    IS_NOT_YOUR_TREE(6, "El árbol que está queriendo modificar no fue solicitado por usted"),
    REGISTER_PERSON_ALREADY_EXISTS(101, "La persona que desea registrar ya existe"),
    REGISTER_PERSON_DNI_IS_NULL_OR_EMPTY(102, "Por favor ingrese su DNI"),
    REGISTER_PERSON_STREET_NUMBER_MUST_BE_GREATER_THAN_ZERO(103, "El número de la calle debe ser mayor a cero"),
    REGISTER_PERSON_NAME_IS_NULL_OR_EMPTY(104, "Por favor ingrese su nombre"),
    REGISTER_PERSON_STREET_NAME_IS_NULL_OR_EMPTY(105, "Por favor ingrese la calle"),
    REGISTER_PERSON_EMAIL_IS_NULL_OR_EMPTY(106, "Por favor ingrese su correo"),
    REGISTER_PERSON_PASSWORD_MUST_BE_AT_LEAST_8_CHARACTERS(107, "La contraseña debe tener al menos ocho caracteres"),
    REGISTER_PERSON_INVALID_DNI_LENGH(108, "La longitud del dni es mayor a 8 caracteres"),
    REGISTER_PERSON_MAIL_ALREADY_IN_USE(109, "El e-mail ya está en uso"),
    LOGIN_INVALID_PASSWORD(201, "La clave ingresada es incorrecta"),
    GET_PERSON_DOES_NOT_EXISTS(301, "La persona solicitada no existe"),
    REQUEST_TREE_STREET_NUMBER_MUST_BE_GREATER_THAN_ZERO(401, "El numero de calle ingresado es invalido"),
    REQUEST_TREE_TREE_IS_TOO_CLOSE(402, "El árbol está muy cerca de otro que ya se pidió anteriormente"),
    REQUEST_TREE_TREE_ALREADY_ASSOCIATED_WITH_USER(403, "Este árbol ya fue solicitado por usted"),
    REQUEST_TREE_CAN_NOT_CHANGE_TO_STATE(404, "REQUEST_TREE_CAN_NOT_CHANGE_TO_STATE"),
    SERVER_ERROR(500, "Vuelva a intentarlo mas tarde, ocurrio un error inesperado en el servidor"),
    RATE_INVALID_RATE_VALUE(502, "RATE_INVALID_RATE_VALUE"),
    UPLOAD_IMAGE_IMAGE_DATA_IS_NULL(601, "UPLOAD_IMAGE_IMAGE_DATA_IS_NULL"),
    IMAGE_MUST_BE_NOT_NULL(901, "Imagen nula");

    /**
     * This is the server's number and also the key in intToTypeMap. Every constant here has a
     * distinct value, so no entry overwrites another in the map.
     */
    private int value;
    private String message;

    private ResponseCode(int value, String message){
        this.value = value;
        this.message = message;
    }

    public int getValue() {
        return this.value;
    }

    public String getMessage() {
        return this.message;
    }

    /**
     * An enum's constants are always created before its other static members, and static
     * initialisers run in textual order. So the map exists, and every constant in values() is
     * ready, by the time the static block below fills it.
     */
    private static final Map<Integer, ResponseCode> intToTypeMap = new HashMap<>();
    static {
        for (ResponseCode type: ResponseCode.values()) {
            intToTypeMap.put(type.value, type);
        }
    }

    /**
     * Never returns null. For example, fromInt(403) gives
     * REQUEST_TREE_TREE_ALREADY_ASSOCIATED_WITH_USER, while 7 is not a listed code, so fromInt(7)
     * gives UNKNOWN_ERROR.
     */
    public static ResponseCode fromInt(int i) {
        ResponseCode type = intToTypeMap.get(i);
        if (type == null)
            type = ResponseCode.UNKNOWN_ERROR;
        return type;
    }
}
