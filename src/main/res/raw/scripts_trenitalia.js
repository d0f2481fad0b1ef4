/* Run by the Sipax purchase screen in the Trenitalia site's pages (sent in a javascript: address, where line breaks do not count: each statement ends with a semicolon, comments are in slash-star). */
function addStyle(css) {
    var style = document.getElementById("orariotreni_style");
    if (!style) {
        style = document.createElement("style");
        style.id = "orariotreni_style";
        document.getElementsByTagName("head")[0].appendChild(style);
    }
    style.textContent = css;
}
function setField(name, value) {
    var field = document.querySelector("[name=\"" + name + "\"]");
    if (field) {
        field.value = value;
    }
    return field;
}
function twoDigits(n) {
    return (n < 10 ? "0" : "") + n;
}
function readPage() {
    orariotreni.onPage(document.documentElement.outerHTML);
}
function setCardNumber(number) {
    setField("cardNumber", number);
}
function setPersonalInfo(name, surname, card) {
    setField("name", name);
    setField("surname", surname);
    setField("card", card);
}
function setBuyerInfo(name, surname, email) {
    setField("buyerName", name);
    setField("buyerSurname", surname);
    setField("buyerEmail", email);
}
function changeDelivery(code) {
    var radio = document.querySelector("input[name=\"delivery\"][value=\"" + code + "\"]");
    if (radio) {
        radio.checked = true;
    }
}
function updatePrice() {
    refreshPrice();
    orariotreni.setPrice(document.getElementById("price").textContent);
}
function setFare(code) {
    setField("fare", code);
    updatePrice();
}
function setPassengers(adults, boys) {
    setField("adults", adults);
    setField("boys", boys);
    updatePrice();
}
function setServiceClass(code) {
    setField("service", code);
    updatePrice();
}
function setCreditCard(type, number, month, year, first, last) {
    setField("cardType", type);
    setField("cardNumber", number);
    setField("expiryMonth", twoDigits(month));
    setField("expiryYear", year);
    setField("cardHolderName", first);
    setField("cardHolderSurname", last);
}
function setCreditCardNew(number, month, year, first, last) {
    setField("pan", number);
    setField("expMonth", twoDigits(month));
    setField("expYear", year);
    setField("holder", first + " " + last);
}
